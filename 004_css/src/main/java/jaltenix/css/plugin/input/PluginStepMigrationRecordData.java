package jaltenix.css.plugin.input;

import java.io.Serializable;

/**
 * What the plan says about one record of a migration step.
 */
public class PluginStepMigrationRecordData implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean mExcluded;

    public boolean isExcluded() {
        return mExcluded;
    }

    public void setExcluded(boolean pExcluded) {
        mExcluded = pExcluded;
    }
}
