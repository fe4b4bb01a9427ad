/*
 * Binds the generic CRUD base to the plan-migration-step table. The base asks these three
 * overrides for the table def, the id of a data object and the primary key's attribute index, and
 * does all reading and writing itself, so no query code appears here.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

/**
 * DB access for the steps of plan migrations.
 */
public class PlanMigrationStepDBAccess extends FlexCrudDBAccess<PlanMigrationStepDataObject, PlanMigrationStepDBRow, Long>
{
    public PlanMigrationStepDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<PlanMigrationStepDBRow> getTableDef()
    {
        return PlanMigrationStepDBRow.getTableDef();
    }

    @Override
    protected Long getId(PlanMigrationStepDataObject pDataObject)
    {
        return pDataObject.getPlanMigrationStepId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_INDEX;
    }
}
