/*
 * Serializable named group of steps that also keeps a reference back to its module.
 */
package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of a module steps; in the steps file a group lists step codes only.
 */
public class ModuleStepGroup implements Serializable {
    private static final long serialVersionUID = 1005877696936957432L;

    private String mCode;
    private String mName;
    /**
     * Holds full ModuleStep objects, while the steps file lists codes only, so the objects are
     * filled in after reading.
     */
    private List<ModuleStep> mGroupSteps;
    private CSSModule mParent;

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

    public List<ModuleStep> getGroupSteps() {
        return mGroupSteps;
    }

    public void setGroupSteps(List<ModuleStep> pGroupSteps) {
        mGroupSteps = pGroupSteps;
    }

    /**
     * Jackson ignores the parent property in both directions. This keeps the module→group→module
     * cycle out of JSON output, and it means the parent must be set in code through setParent.
     */
    @JsonIgnore
    public CSSModule getParent() {
        return mParent;
    }

    public void setParent(CSSModule pParent) {
        mParent = pParent;
    }

}
