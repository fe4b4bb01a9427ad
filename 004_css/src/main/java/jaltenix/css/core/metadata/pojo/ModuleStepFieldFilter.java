/*
 * Serializable filter settings for a field: a name, report text and no-record reference. It may
 * also link to a shared FilterLOV, held both as a code and as an object.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * The filter a field offers, optionally backed by a shared FilterLOV.
 */
public class ModuleStepFieldFilter implements Serializable {
    private static final long serialVersionUID = 874196830241268128L;

    private String mName;
    private String mReportText;
    private String mNoRecordReference;
    /**
     * Setting this code leaves mFilterLovObject unchanged, and setting the object leaves the code
     * unchanged. The two stay in step only if whoever fills them keeps them so.
     */
    private String mFilterLov;
    private FilterLOV mFilterLovObject;

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getReportText() {
        return mReportText;
    }

    public void setReportText(String pReportText) {
        mReportText = pReportText;
    }

    public String getNoRecordReference() {
        return mNoRecordReference;
    }

    public void setNoRecordReference(String pNoRecordReference) {
        mNoRecordReference = pNoRecordReference;
    }

    public String getFilterLov() {
        return mFilterLov;
    }

    public void setFilterLov(String pFilterLov) {
        mFilterLov = pFilterLov;
    }

    public FilterLOV getFilterLovObject() {
        return mFilterLovObject;
    }

    public void setFilterLovObject(FilterLOV pFilterLovObject) {
        mFilterLovObject = pFilterLovObject;
    }

}
