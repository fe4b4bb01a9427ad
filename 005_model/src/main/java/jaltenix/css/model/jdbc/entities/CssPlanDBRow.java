/*
 * Extends the generated plan row with behavior. A new plan gets an id from a sequence, security
 * set to not overridden and the current user as owner. Deleting a plan first deletes its
 * migrations, its steps and its object-level permissions in the same transaction. The plan's steps
 * are loaded lazily through a parent-child join on plan id. The row also converts between its
 * stored forms (yes/no flags and an entities JSON text) and CssPlanDataObject: fromDataObject
 * replaces all fields and fromDataObjectPatch changes only non-null ones.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.ObjectLevelPermissionDBAccess;
import jaltenix.css.model.jdbc.generated.entities.CssPlanGenDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.context.FlexContext;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plan: the entities and steps whose data is loaded from an environment and migrated.
 */
public class CssPlanDBRow extends CssPlanGenDBRow
{
    private static final long serialVersionUID = 1L;

    /**
     * null means the steps are not loaded yet and getPlanStepDBRows reads them on first access. An
     * empty list means they are loaded and there are none.
     */
    private List<PlanStepDBRow> mPlanStepDBRows = null;

    public CssPlanDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // The id is drawn from the CONFIGURATION_SEQ sequence at creation, before any insert.
        setPlanId(_nextSequenceNumber("CONFIGURATION_SEQ"));
        setSecurityOverridden("N");
        // The creator owns the plan.
        setOwnerId(FlexContext.singleton().getUserProfile() == null ? null : FlexContext.singleton().getUserProfile().getUserInternalId());
        // A new plan starts with an empty, already-loaded step list, so getPlanStepDBRows never
        // queries for children of an id that is not stored yet.
        setPlanStepDBRows(new ArrayList<PlanStepDBRow>());
    }

    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException
    {
        super._beforeDelete(pTxn);
        // Migrations delete their steps, plan steps their migration steps and plan files.
        FlexDBQueryCriteria criteria = CssPlanMigrationDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(CssPlanMigrationDBRow.PLANID_INDEX, getPlanId());
        // Each migration is deleted through its own row, so its delete hook runs for it.
        for (CssPlanMigrationDBRow migration : CssPlanMigrationDBRow.getTableDef().selectAll(pTxn, criteria))
        {
            migration.delete(pTxn);
        }
        // The steps come from getPlanStepDBRows, which loads them if needed, so steps never read
        // before are deleted too.
        for (PlanStepDBRow step : getPlanStepDBRows())
        {
            step.delete(pTxn);
        }
        // The emptied list stops a later read through this row from returning the rows just
        // deleted.
        setPlanStepDBRows(new ArrayList<PlanStepDBRow>());
        // The plan's permission rows are deleted explicitly, in the same transaction as the plan.
        new ObjectLevelPermissionDBAccess(pTxn).deletePermissions(CSSSecurityObjectType.PLAN, getPlanId());
    }

    public FlexRowJoinDef<CssPlanDBRow, PlanStepDBRow> getPlanStepJoinDef()
    {
        // A join named PlanStepDBRows from this row's PLANID to the step table's PLANID column.
        return new FlexRowJoinDef<CssPlanDBRow, PlanStepDBRow>("PlanStepDBRows").parent(getDef(), PLANID_INDEX)
                                                                               .child(PlanStepDBRow.getTableDef(), PlanStepDBRow.PLANID_INDEX);
    }

    public void setPlanStepDBRows(List<PlanStepDBRow> pPlanStepDBRows)
    {
        mPlanStepDBRows = pPlanStepDBRows;
    }

    public List<PlanStepDBRow> getPlanStepDBRows() throws SQLException
    {
        if (mPlanStepDBRows == null)
        {
            // Runs in FlexTransaction.getCurrent() rather than a passed transaction, so a lazy
            // load uses whatever transaction is current at the first call. The field is then
            // returned as the read left it.
            new ReadJoinedDBRows<CssPlanDBRow, PlanStepDBRow>(FlexTransaction.getCurrent(), this, getPlanStepJoinDef()).readChildRows();
        }
        return mPlanStepDBRows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public CssPlanDataObject toDataObject()
    {
        CssPlanDataObject dobj = new CssPlanDataObject();
        dobj.setPlanId(getPlanId());
        dobj.setName(getName());
        dobj.setDescription(getDescription());
        // The stored application type must be a constant name of CSSApplicationTypeEnum, or
        // valueOf throws IllegalArgumentException.
        dobj.setApplicationType(getApplicationType() == null ? null : CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setOwnerId(getOwnerId());
        dobj.setLanguage(getLanguage());
        dobj.setEnvironmentId(getEnvironmentId());
        // The entities JSON text is read as a map with List given as the value type. The raw cast
        // fits that map to the data object's setter.
        dobj.setEntities((Map) getJSONAsMap(getEntities(), List.class));
        dobj.setSecurityOverridden(toBooleanObject(getSecurityOverridden()));
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(CssPlanDataObject pDataObject)
    {
        // The application type is fixed once the plan exists.
        if (isNew())
        {
            // The application type and the overridden flag are taken only for a new row and
            // ignored for an existing one. An unset overridden flag keeps the N set at creation.
            setApplicationType(pDataObject.getApplicationType() == null ? null : pDataObject.getApplicationType().name());
            if (pDataObject.getSecurityOverridden() != null)
            {
                setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getSecurityOverridden()));
            }
        }
        setName(pDataObject.getName());
        setDescription(pDataObject.getDescription());
        setLanguage(pDataObject.getLanguage());
        setEnvironmentId(pDataObject.getEnvironmentId());
        // A null entities map clears the stored JSON on a full update, while a patch leaves it
        // unchanged.
        setEntities(pDataObject.getEntities() == null ? null : new JSONObject(pDataObject.getEntities()).toString());
        // The version number is copied only when given, so an object without one keeps the row's
        // current value.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(CssPlanDataObject pDataObject)
    {
        // Each field changes only when its value is non-null, so a patch cannot clear a field. The
        // application type and the overridden flag are never patched.
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getDescription() != null)
        {
            setDescription(pDataObject.getDescription());
        }
        if (pDataObject.getLanguage() != null)
        {
            setLanguage(pDataObject.getLanguage());
        }
        if (pDataObject.getEnvironmentId() != null)
        {
            setEnvironmentId(pDataObject.getEnvironmentId());
        }
        if (pDataObject.getEntities() != null)
        {
            setEntities(new JSONObject(pDataObject.getEntities()).toString());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
