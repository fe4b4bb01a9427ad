/*
 * Node of the run options tree. Each group holds its own options and its child groups, so all
 * options are reached by recursing into getRunOptionsGroups.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of run options and nested groups, read from RunOptions.json.
 */
public class RunOptionsGroup implements Serializable {
    private static final long serialVersionUID = 5694842157669811207L;

    private String mCode;
    private String mName;
    /**
     * Both lists start empty rather than null, so a group read without options or subgroups
     * iterates safely at once. Passing null to a setter replaces the list with null.
     */
    private List<RunOption> mRunOptions = new ArrayList<>();
    private List<RunOptionsGroup> mRunOptionsGroups = new ArrayList<>();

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

    public List<RunOption> getRunOptions() {
        return mRunOptions;
    }

    public void setRunOptions(List<RunOption> pRunOptions) {
        mRunOptions = pRunOptions;
    }

    public List<RunOptionsGroup> getRunOptionsGroups() {
        return mRunOptionsGroups;
    }

    public void setRunOptionsGroups(List<RunOptionsGroup> pRunOptionsGroups) {
        mRunOptionsGroups = pRunOptionsGroups;
    }

}
