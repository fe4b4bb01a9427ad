/*
 * Node of the module tree. Each group holds its own modules and its child groups, so the whole
 * tree is reached by recursing into getModuleGroups.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the module tree: its modules and nested groups.
 */
public class ModuleGroup implements Serializable {
    private static final long serialVersionUID = 7246379518747487262L;

    private String mCode;
    private String mName;
    /**
     * Both lists start empty rather than null, so a group read without modules or subgroups can be
     * iterated at once. Passing null to a setter still replaces the list with null.
     */
    private List<CSSModule> mModules = new ArrayList<>();
    private List<ModuleGroup> mModuleGroups = new ArrayList<>();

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

    public List<CSSModule> getModules() {
        return mModules;
    }

    public void setModules(List<CSSModule> pModules) {
        mModules = pModules;
    }

    public List<ModuleGroup> getModuleGroups() {
        return mModuleGroups;
    }

    public void setModuleGroups(List<ModuleGroup> pModuleGroups) {
        mModuleGroups = pModuleGroups;
    }

}
