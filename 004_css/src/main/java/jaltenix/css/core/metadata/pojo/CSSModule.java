/*
 * Mutable, serializable holder for one module: its code, name and description, plus the steps and
 * step groups that belong to it. Every field starts null and is filled only through the setters,
 * and nothing here loads, checks or links them. CSSModuleSummary copies the three text fields out
 * of it, and ModuleStepGroup can point back to it as its parent.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * An application area listed in Modules.json. Its steps and step groups come from ModuleSteps-<code>.json.
 */
public class CSSModule implements Serializable {
    private static final long serialVersionUID = 460689417855694274L;

    private String mCode;
    private String mName;
    private String mDescription;
    /**
     * Steps and groups are kept as separate lists, and nothing here checks that a group's steps
     * also appear in mModuleSteps.
     */
    private List<ModuleStep> mModuleSteps;
    private List<ModuleStepGroup> mModuleStepGroups;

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

    public List<ModuleStep> getModuleSteps() {
        return mModuleSteps;
    }

    public void setModuleSteps(List<ModuleStep> pModuleSteps) {
        mModuleSteps = pModuleSteps;
    }

    public List<ModuleStepGroup> getModuleStepGroups() {
        return mModuleStepGroups;
    }

    public void setModuleStepGroups(List<ModuleStepGroup> pModuleStepGroups) {
        mModuleStepGroups = pModuleStepGroups;
    }

    @Override
    public String toString() {
        // Prints only code and name, so the step and group lists never reach log output, however
        // large they are.
        return "CSSModule{mCode=" + mCode + ", mName=" + mName + "}";
    }

}
