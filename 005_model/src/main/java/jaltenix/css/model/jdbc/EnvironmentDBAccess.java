/*
 * Environment CRUD on the transaction given to the constructor; nothing here commits. Create and
 * update also have ObjectLevelPermissionDBAccess derive permission rows from the four permission
 * configs and the security-overridden flag. The paged query, the IN lookup and the
 * application-type lookup add a READ permission clause for non-administrators. The "with
 * permissions" methods reload the environment and its four configs after writing. The "with
 * properties" methods write properties through EnvironmentPropertyDBAccess between the write and
 * the reload.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQuery;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * DB access for environments, their object-level permissions and their properties.
 */
public class EnvironmentDBAccess extends FlexCrudDBAccess<EnvironmentDataObject, EnvironmentDBRow, Long>
{
    private static final String CLZ_NAM = EnvironmentDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public EnvironmentDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * The base CRUD methods build their SQL from this table definition.
     */
    @Override
    protected FlexDBTable<EnvironmentDBRow> getTableDef()
    {
        return EnvironmentDBRow.getTableDef();
    }

    @Override
    protected Long getId(EnvironmentDataObject pDataObject)
    {
        return pDataObject.getEnvironmentId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        // Tells the base class which row attribute is the primary key used by its by-id lookups.
        return EnvironmentDBRow.ENVIRONMENTID_INDEX;
    }

    /**
     * Creates the environment with the object-level permissions that follow from its security
     * flag.
     */
    @Override
    public EnvironmentDataObject create(EnvironmentDataObject pInput) throws SQLException
    {
        // Checked before any row is created, so a null input writes nothing.
        if (pInput == null)
        {
            throw new FlexMissingRequiredInputException("Environment");
        }
        EnvironmentDBRow row = getTableDef().createNewRow(getTransaction());
        row.fromDataObject(pInput);
        // The flag is stored as a yes/no string. A null flag leaves the column as fromDataObject
        // set it.
        if (pInput.getSecurityOverridden() != null)
        {
            row.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pInput.getSecurityOverridden()));
        }
        row.insert(getTransaction());
        // Runs after insert because it needs the new environment id. The flag is read back from
        // the row, so the stored value drives the calculation.
        new ObjectLevelPermissionDBAccess(getTransaction()).calculateOnObjectCreation(
            CSSSecurityObjectType.ENVIRONMENT, row.getEnvironmentId(), getPermissionConfigs(pInput),
            FlexDataAccessUtils.yesNoStringToBoolean(row.getSecurityOverridden()));
        // The properties are written apart from the new row, so its commit check reads them anew.
        row.setEnvironmentPropertyDBRows(null);
        return toDataObject(row);
    }

    /**
     * Users other than administrators see only the environments they may read.
     */
    @Override
    public PaginatedResponse<EnvironmentDataObject> getDataObjectsByQueryAndOrderCriteria(@Nullable FlexDBQueryCriteria pQueryCriteria,
                                                                                      @Nullable FlexDBOrderByCriteria pOrderByCriteria,
                                                                                      @Nullable FlexPageInput pPageInput)
        throws SQLException
    {
        // The security clause is merged into the caller's criteria before the base query runs with
        // the caller's ordering and paging.
        return super.getDataObjectsByQueryAndOrderCriteria(addReadSecurityClause(pQueryCriteria), pOrderByCriteria, pPageInput);
    }

    @Override
    public List<EnvironmentDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException
    {
        return super.getDataObjectsIN(pKeys, addReadSecurityClause(pAdditionalCriteria));
    }

    private FlexDBQueryCriteria addReadSecurityClause(FlexDBQueryCriteria pCriteria)
    {
        // Administrators get the criteria back unchanged, which may be null.
        if (new CSSSecurityManager().isAdministrator())
        {
            return pCriteria;
        }
        // With null input a new criteria is made. Otherwise the caller's own object is changed in
        // place and returned.
        FlexDBQueryCriteria criteria = pCriteria == null ? getTableDef().createQueryCriteria() : pCriteria;
        // The parenthesised group is ANDed to the existing terms, so the result reads existing
        // criteria AND (READ permission). The cast requires a CSSDBQueryCriteria, or it throws
        // ClassCastException.
        criteria.andStartParentheses();
        ((CSSDBQueryCriteria) criteria).orHasPermission(CSSSecurityActionType.READ.name(), CSSSecurityObjectType.ENVIRONMENT.name(),
                                                        EnvironmentDBRow.ENVIRONMENTID_INDEX);
        criteria.endParentheses();
        return criteria;
    }

    public List<EnvironmentDataObject> getEnvironmentsByApplicationType(CSSApplicationTypeEnum pApplicationType) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        // Compared by enum name, so a null application type throws before any query.
        criteria.andEqual(EnvironmentDBRow.APPLICATIONTYPE_INDEX, pApplicationType.name());
        // Uses selectAll directly rather than the overridden query methods, so the read clause is
        // added here explicitly.
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), addReadSecurityClause(criteria)));
    }

    public EnvironmentWithPermissions getEnvironmentWithPermissions(Long pEnvironmentId) throws SQLException
    {
        // The permissions come back keyed by action name. An action with no entry leaves its
        // config null on the result.
        EnvironmentWithPermissions result = new EnvironmentWithPermissions(getByIdForUpdate(pEnvironmentId));
        Map<String, PermissionActionDataObject> permissions = new ObjectLevelPermissionDBAccess(getTransaction())
            .getObjectLevelPermissionsForObjectType(CSSSecurityObjectType.ENVIRONMENT, pEnvironmentId);
        result.setReadPermissionConfig(permissions.get(CSSSecurityActionType.READ.name()));
        result.setUpdatePermissionConfig(permissions.get(CSSSecurityActionType.UPDATE.name()));
        result.setReportPermissionConfig(permissions.get(CSSSecurityActionType.REPORT.name()));
        result.setMigratePermissionConfig(permissions.get(CSSSecurityActionType.MIGRATE.name()));
        return result;
    }

    public EnvironmentWithPermissions createEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) throws SQLException
    {
        // Reloads after create so the result carries the permission configs as stored, not as
        // given.
        return getEnvironmentWithPermissions(create(pPojo).getEnvironmentId());
    }

    public EnvironmentWithPermissions updateEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) throws SQLException
    {
        final String methodName = "updateEnvironmentWithPermissions";
        LOG.logFinerEntering(methodName, pPojo);
        if (pPojo == null)
        {
            throw new FlexMissingRequiredInputException("Environment");
        }
        // The row is loaded for update before the input is copied onto it.
        EnvironmentDBRow row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getEnvironmentId());
        row.fromDataObject(pPojo);
        if (pPojo.getSecurityOverridden() != null)
        {
            row.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pPojo.getSecurityOverridden()));
        }
        row.update(getTransaction());
        // The recalculation reports whether any permission row changed. Only then is forceUpdate
        // called on the already updated row.
        boolean changed = new ObjectLevelPermissionDBAccess(getTransaction()).recalculateOnObjectPermissionChange(
            CSSSecurityObjectType.ENVIRONMENT, row.getEnvironmentId(), getPermissionConfigs(pPojo),
            FlexDataAccessUtils.yesNoStringToBoolean(row.getSecurityOverridden()));
        if (changed)
        {
            row.forceUpdate(getTransaction());
        }
        // Reloaded so the result shows stored values, including permissions.
        EnvironmentWithPermissions result = getEnvironmentWithPermissions(row.getEnvironmentId());
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    public EnvironmentWithPermissions createEnvironmentWithProperties(EnvironmentWithPermissions pEnvironment,
                                                                      List<EnvironmentPropertyDataObject> pProperties)
        throws SQLException
    {
        Long environmentId = create(pEnvironment).getEnvironmentId();
        // Properties are written only after create, since they need the new environment id.
        new EnvironmentPropertyDBAccess(getTransaction()).updateEnvironmentProperties(environmentId, pProperties);
        return getEnvironmentWithPermissions(environmentId);
    }

    public EnvironmentWithPermissions updateEnvironmentWithProperties(EnvironmentWithPermissions pEnvironment,
                                                                      List<EnvironmentPropertyDataObject> pProperties)
        throws SQLException
    {
        // The environment and its permissions are written first, and the properties then use the
        // id from that result.
        EnvironmentWithPermissions updated = updateEnvironmentWithPermissions(pEnvironment);
        new EnvironmentPropertyDBAccess(getTransaction()).updateEnvironmentProperties(updated.getEnvironmentId(), pProperties);
        // A second reload so the returned object reflects the properties just written.
        return getEnvironmentWithPermissions(updated.getEnvironmentId());
    }

    /**
     * The credentials the environment's properties use, with their stores.
     */
    public List<EnvironmentCredentialUsageQueryResultRow> getCredentialUsageForEnvironment(Long pEnvironmentId) throws SQLException
    {
        EnvironmentCredentialUsageQuery query = new EnvironmentCredentialUsageQuery();
        query.createQueryCriteria().andEqual(EnvironmentCredentialUsageQueryResultRow.ENVIRONMENTID_INDEX, pEnvironmentId);
        return query.selectAll(getTransaction(), -1);
    }

    /**
     * Only an EnvironmentWithPermissions supplies configs, in the order read, update, report,
     * migrate, with null configs added as they are. A plain EnvironmentDataObject gives an empty
     * list.
     */
    private static List<PermissionActionDataObject> getPermissionConfigs(EnvironmentDataObject pPojo)
    {
        List<PermissionActionDataObject> configs = new ArrayList<>();
        if (pPojo instanceof EnvironmentWithPermissions withPermissions)
        {
            configs.add(withPermissions.getReadPermissionConfig());
            configs.add(withPermissions.getUpdatePermissionConfig());
            configs.add(withPermissions.getReportPermissionConfig());
            configs.add(withPermissions.getMigratePermissionConfig());
        }
        return configs;
    }
}
