/*
 * Lightweight serializable copy of a module's code, name and description that leaves the step and
 * group lists behind.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Code, name and description of a module, without its steps.
 */
public class CSSModuleSummary implements Serializable {
    private static final long serialVersionUID = 6606775596209665480L;

    private String mCode;
    private String mName;
    private String mDescription;

    public CSSModuleSummary() {
    }

    /**
     * Copies the three fields once, at construction. Later setter calls on the module are not
     * reflected here, and a null module throws NullPointerException.
     */
    public CSSModuleSummary(CSSModule pModule) {
        mCode = pModule.getCode();
        mName = pModule.getName();
        mDescription = pModule.getDescription();
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

}
