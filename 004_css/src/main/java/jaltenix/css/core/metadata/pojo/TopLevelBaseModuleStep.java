/*
 * Adds to the shared step definition the code of its module, kept as a plain string rather than a
 * link to a CSSModule object.
 */
package jaltenix.css.core.metadata.pojo;

/**
 * A step definition as read from <module>/BaseModuleStep-<module>-<step>.json.
 */
public class TopLevelBaseModuleStep extends BaseModuleStep {
    private static final long serialVersionUID = 3370457190734417718L;

    private String mBaseModuleCode;

    public String getBaseModuleCode() {
        return mBaseModuleCode;
    }

    public void setBaseModuleCode(String pBaseModuleCode) {
        mBaseModuleCode = pBaseModuleCode;
    }
}
