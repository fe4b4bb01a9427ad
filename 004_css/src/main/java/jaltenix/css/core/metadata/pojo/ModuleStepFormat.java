/*
 * Serializable description of a layout applied to a range of fields, marked by start and end field
 * tags, with a type and a name.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * A range of fields (start to end tag) laid out in one style.
 */
public class ModuleStepFormat implements Serializable {
    private static final long serialVersionUID = 8023943539772957710L;

    private StepFormatTypeEnum mType;
    private String mName;
    /**
     * The start and end tags are stored as given; nothing here checks that both are set or that
     * the start comes before the end.
     */
    private String mStartFieldTag;
    private String mEndFieldTag;

    public StepFormatTypeEnum getType() {
        return mType;
    }

    public void setType(StepFormatTypeEnum pType) {
        mType = pType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getStartFieldTag() {
        return mStartFieldTag;
    }

    public void setStartFieldTag(String pStartFieldTag) {
        mStartFieldTag = pStartFieldTag;
    }

    public String getEndFieldTag() {
        return mEndFieldTag;
    }

    public void setEndFieldTag(String pEndFieldTag) {
        mEndFieldTag = pEndFieldTag;
    }

    @Override
    public String toString() {
        // With type D, start tag A and end tag F this prints "D:A-F". A null type or tag prints as
        // "null".
        return mType + ":" + mStartFieldTag + "-" + mEndFieldTag;
    }

}
