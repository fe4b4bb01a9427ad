package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * What a migration keeps about one record of its step: whether it is left out of the migration.
 */
public class PlanMigrationStepRecordData extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private boolean mExcluded;

    public boolean isExcluded()
    {
        return mExcluded;
    }

    public void setExcluded(boolean pExcluded)
    {
        mExcluded = pExcluded;
    }
}
