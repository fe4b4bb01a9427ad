/*
 * Plan-step CRUD on the generic base, plus two targeted operations: stamping who loaded a step's
 * data and when, and finding a step's id from its plan, module code and step code.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * DB access for the steps of plans.
 */
public class PlanStepDBAccess extends FlexCrudDBAccess<PlanStepDataObject, PlanStepDBRow, Long>
{
    public PlanStepDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<PlanStepDBRow> getTableDef()
    {
        return PlanStepDBRow.getTableDef();
    }

    @Override
    protected Long getId(PlanStepDataObject pDataObject)
    {
        return pDataObject.getPlanStepId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return PlanStepDBRow.PLANSTEPID_INDEX;
    }

    /**
     * Records that the step's data was loaded now by the current user.
     */
    public void updatePlanLastLoaded(Long pPlanStepId) throws SQLException
    {
        // The row is read through the for-update variant before it is changed. A missing id raises
        // FlexRowNotFoundException carrying the id and the table name, so nothing is updated.
        PlanStepDBRow row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPlanStepId);
        if (row == null)
        {
            throw new FlexRowNotFoundException(pPlanStepId, getTableDef().getTableName());
        }
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        // Without a user profile in the context, the loaded-by name is stored as null, but the
        // time is still set.
        row.setLastLoadedBy(profile == null ? null : profile.getUserName());
        // The time comes from the application's clock in milliseconds, not from the database.
        row.setLastLoadedOn(new Timestamp(System.currentTimeMillis()));
        row.update(getTransaction());
    }

    /**
     * The id of the plan's step for the module and step codes, or null.
     */
    public Long getPlanStepIdFromModuleAndStepCode(Long pPlanId, String pModuleCode, String pStepCode) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        criteria.andEqual(PlanStepDBRow.PLANID_INDEX, pPlanId);
        criteria.andEqual(PlanStepDBRow.MODULECODE_INDEX, pModuleCode);
        criteria.andEqual(PlanStepDBRow.STEPCODE_INDEX, pStepCode);
        // selectFirst gives one row even when several match. When none matches, the result is a
        // null id rather than an exception.
        PlanStepDBRow row = getTableDef().selectFirst(getTransaction(), criteria);
        return row == null ? null : row.getPlanStepId();
    }
}
