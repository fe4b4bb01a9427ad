/*
 * Reads, creates and updates environment records and tests their connections. Most public methods
 * first check the caller's permission through CSSAccessChecker, then do their database work in
 * useTransaction with an EnvironmentDBAccess bound to that transaction, and commit explicitly when
 * they write. A connection test builds a plugin environment from the application type through
 * PluginIntegrationFactory and runs it through that plugin's runStatement. Test results are shared
 * through the EnvironmentHealthCache singleton: the create and update paths store a fresh result
 * after their commit, and the status query reuses cached results and checks only the rest in
 * parallel.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.services.secret.Secret;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.api.internal.EnvironmentStatusCheckCall;
import jaltenix.css.model.cache.EnvironmentHealthCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.EnvironmentStatusEnum;
import jaltenix.css.model.jdbc.EnvironmentDBAccess;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentStatusDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.EnvironmentWithProperties;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This API provides all business logic related to Environment DB access.
 */
public class EnvironmentAPI extends AbstractCSSCrudAPI<EnvironmentDataObject, EnvironmentDBRow, Long, EnvironmentDBAccess> {

    /**
     * One logger for the class; every public method logs entry and exit with its method name.
     */
    private final static FlexLogger LOG = FlexLogger.getLogger(EnvironmentAPI.class.getName());

    /**
     * Get all environments by application type
     *
     * @param pApplicationType
     * @return List of EnvironmentDataObjects
     */
    public List<EnvironmentDataObject> getEnvironmentsByApplicationType(CSSApplicationTypeEnum pApplicationType) {
        // The method name labels both the log lines and the transaction opened by useTransaction.
        String methodName = "getEnvironmentsByApplicationType";
        LOG.logInfoEntering(methodName, pApplicationType);

        // Only environments the caller has object-level read access to are returned.
        List<EnvironmentDataObject> environments = useTransaction(methodName, t -> getDBAccess(t).getEnvironmentsByApplicationType(pApplicationType));

        LOG.logInfoExiting(methodName, environments);
        return environments;
    }

    /**
     * Get Environment with properties by environment PK
     *
     * @param pEnvironmentId
     * @return EnvironmentWithProperties
     */
    public EnvironmentWithProperties getEnvironmentWithProperties(Long pEnvironmentId) {
        String methodName = "getEnvironmentWithProperties";
        LOG.logFinerEntering(methodName, pEnvironmentId);

        // The read check runs before the transaction opens, so a caller without read access never
        // touches the database.
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        // The environment row and its property values are read in the same transaction, so both
        // come from one database view.
        EnvironmentWithProperties response = useTransaction(methodName, t -> {
            EnvironmentDataObject environment = getDBAccess(t).getByIdForUpdate(pEnvironmentId);
            EnvironmentWithProperties environmentWithProperties = new EnvironmentWithProperties(environment);
            environmentWithProperties.setProperties(new EnvironmentPropertyDBAccess(t).getEnvironmentPropertyValues(pEnvironmentId));
            return environmentWithProperties;
        });

        LOG.logFinerExiting(methodName);
        return response;
    }

    /**
     * Test connection to environment by environment PK.
     *
     * @param pEnvironmentId
     * @return CSSEnvironmentTestResponse
     */
    public CSSEnvironmentTestResponse testConnection(Long pEnvironmentId) {
        String methodName = "testConnection";
        LOG.logInfoEntering(methodName, pEnvironmentId);

        // Any exception is turned into a failed response, including a security violation from the
        // read check. This method never throws for a failed test, and it does not update the
        // health cache itself; its callers do that.
        CSSEnvironmentTestResponse response = null;
        try {
            EnvironmentWithProperties environment = getEnvironmentWithProperties(pEnvironmentId);

            // The plugin is looked up twice by the same application type: once to build the
            // environment from the stored name and properties, and once to run the test.
            CSSEnvironment cssEnvironment = PluginIntegrationFactory.getInstance(environment.getApplicationType()).getEnvironmentInstance(environment.getName(), environment.getProperties());

            response = PluginIntegrationFactory.getInstance(environment.getApplicationType()).runStatement(cssEnvironment::testConnection);
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Test connection failed for {0}", pEnvironmentId);
            // Only the first 100 characters of the error text go back to the caller, while the
            // full exception is logged above.
            response = new CSSEnvironmentTestResponse(false, FlexCommonUtils.extractErrorMessage(e, 100));
        }

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Test connection for environment and list of properties. Useful to test the
     * environment
     *
     * @param environment
     * @param properties
     * @return CSSEnvironmentTestResponse
     */
    public CSSEnvironmentTestResponse testConnection(EnvironmentDataObject environment, List<EnvironmentPropertyDataObject> properties) {
        String methodName = "testConnection";
        LOG.logInfoEntering(methodName, environment);

        // The null check must come first, because the access check below needs the environment id.
        if (environment == null) {
            throw new IllegalArgumentException("Environment cannot be null");
        }

        Long environmentId = environment.getEnvironmentId();

        // hasEnvironmentCreateUpdateAccess returns false rather than throwing, so a read-only
        // caller still gets a test result. That result comes from the stored record and never from
        // the supplied values.
        if (!hasEnvironmentCreateUpdateAccess(environmentId)) {
            //Without create or update permission, the stored environment is tested instead of the supplied properties.
            CSSEnvironmentTestResponse response = testConnection(environmentId);
            LOG.logInfoExiting(methodName, response);
            return response;
        }

        // The supplied properties must be a non-null list. A credential-backed property adds every
        // value its secret maps under that property code, and a later entry with the same key
        // replaces an earlier one in this map.
        Map<String, Serializable> envProperties = new HashMap<>();

        //Gather property values
        for (EnvironmentPropertyDataObject p : properties) {
            if (p.getCredentialId() != null) {
                try {
                    Secret secret = new CSSSecretManager().getSecret(p.getCredentialId());
                    envProperties.putAll(secret.getSecretValuesMap(p.getPropertyCode()));
                } catch (FlexCheckedException e) {
                    // A failure to read a secret stops the whole test and is rethrown through
                    // handleException. No partly built environment is tested.
                    throw handleException(e);
                }
            } else {
                envProperties.put(p.getPropertyCode(), p.getPropertyValue());
            }
        }

        CSSEnvironment cssEnvironment = PluginIntegrationFactory.getInstance(environment.getApplicationType()).getEnvironmentInstance(environment.getName(), envProperties);

        // Setup runs before the test, but its failure is only logged, so the connection test still
        // runs and reports the real outcome.
        try {
            PluginIntegrationFactory.getInstance(environment.getApplicationType()).runStatement(() -> {
                cssEnvironment.setup();
                return null;
            });
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Ignore setup failure for {0}", cssEnvironment);
        }

        // Unlike the id-based overload, this call is not wrapped in a catch, so an exception from
        // the plugin reaches the caller and the cache is not updated.
        CSSEnvironmentTestResponse response = PluginIntegrationFactory.getInstance(environment.getApplicationType()).runStatement(cssEnvironment::testConnection);

        // The result is stored under the supplied environment's id, so the health cache reflects
        // the values just tested.
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(environment.getEnvironmentId(), response);

        LOG.logInfoExiting(methodName, response);
        return response;
    }
	
    /**
     * Get Environment Statuses - For a provided list of environment IDs, returns a List of EnvironmentStatus objects.
     *
     * @param pEnvironmentIds
     * @return List of EnvironmentStatusDataObjects
     */
    public List<EnvironmentStatusDataObject> getEnvironmentStatusesIN(List<Long> pEnvironmentIds) {
        // Ids that are missing or whose record is not active produce no entry, so the result can
        // be shorter than the input. Empty or unmatched input gives an empty list.
        String methodName = "getEnvironmentStatusesIN";
        LOG.logInfoEntering(methodName, pEnvironmentIds);

        List<EnvironmentStatusDataObject> result = new ArrayList<>();

        FlexDBQueryCriteria criteria = EnvironmentDBRow.getTableDef().createQueryCriteria();
        // Only rows with ISACTIVE equal to Y are loaded. Inactive environments are never
        // health-checked here.
        criteria.andEqual(EnvironmentDBRow.ISACTIVE_INDEX, "Y");

        List<EnvironmentDataObject> environments = new EnvironmentAPI().getDataObjectsIN(pEnvironmentIds, criteria);

        if (FlexCommonUtils.isNotEmpty(environments)) {

            Map<Long, CSSEnvironmentTestResponse> responseMap = new HashMap<>();

            List<EnvironmentDataObject> uncachedEnvironments = new ArrayList<>();

            // Cached results are reused as they are. Only environments with no cached entry go to
            // the parallel check, which keeps repeated status queries from retesting every
            // environment.
            for (EnvironmentDataObject env : environments) {
                CSSEnvironmentTestResponse cached = EnvironmentHealthCache.singleton().getIfCached(env.getEnvironmentId());

                if (cached != null) {
                    responseMap.put(env.getEnvironmentId(), cached);
                } else {
                    uncachedEnvironments.add(env);
                }
            }

            if (FlexCommonUtils.isNotEmpty(uncachedEnvironments)) {
                List<EnvironmentStatusCheckCall> callables = new ArrayList<>();

                for (EnvironmentDataObject env : uncachedEnvironments) {
                    callables.add(new EnvironmentStatusCheckCall(env.getEnvironmentId()));
                }

                // Responses are paired with environments by position. The executor stops at the
                // first failed check, so environments past the end of the list count as failed.
                List<CSSEnvironmentTestResponse> testResponses = CSSAPIExecutor.singleton().invokeAllParallelStatus(callables);

                // Example: for uncached environments B and C with one returned response, B gets
                // that response and C gets the generic failure. Both results are written to
                // responseMap and to the cache.
                for (int i = 0; i < uncachedEnvironments.size(); i++) {
                    EnvironmentDataObject env = uncachedEnvironments.get(i);
                    // The fallback message is fixed text, so a caller cannot tell which check
                    // failed.
                    CSSEnvironmentTestResponse testResponse = i < testResponses.size() ? testResponses.get(i)
                            : new CSSEnvironmentTestResponse(false, "The status check of the environment failed.");
                    responseMap.put(env.getEnvironmentId(), testResponse);
                    EnvironmentHealthCache.singleton().updateEnvironmentStatus(env.getEnvironmentId(), testResponse);
                }
            }

            // The result follows the order of the loaded environments, not the order of the
            // requested ids. Every loaded environment has a response by now, either cached or from
            // the loop above.
            for (EnvironmentDataObject env : environments) {
                CSSEnvironmentTestResponse testResponse = responseMap.get(env.getEnvironmentId());

                EnvironmentStatusDataObject status = new EnvironmentStatusDataObject();
                status.setEnvironmentId(env.getEnvironmentId());
                // A message is set only for unhealthy environments, so a healthy status carries no
                // message.
                if (testResponse.isSuccess()) {
                    status.setStatus(EnvironmentStatusEnum.HEALTHY);
                } else {
                    status.setStatus(EnvironmentStatusEnum.UNHEALTHY);
                    status.setMessage(testResponse.getMessage());
                }

                result.add(status);
            }
        }

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    @Override
    protected EnvironmentDBAccess getDBAccess(FlexTransaction pTransaction) {
        // Each transaction gets its own DB access object, bound to that transaction, so no access
        // object is shared between calls.
        return new EnvironmentDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        return true;
    }

    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        // This constant is non-null, so the null test in doPreDeleteAccessCheck always passes and
        // the delete check always runs.
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT;
    }

    /**
     * Get Environment with Environment Permission
     *
     * @param pEnvironmentId
     * @return EnvironmentWithPermissions
     */
    public EnvironmentWithPermissions getEnvironmentWithPermissions(Long pEnvironmentId) {
        String methodName = "getEnvironmentWithPermissions";
        LOG.logInfoEntering(methodName, pEnvironmentId);

        // Same read check as getEnvironmentWithProperties, done before any database access.
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        EnvironmentWithPermissions response = useTransaction(methodName, t -> getDBAccess(t).getEnvironmentWithPermissions(pEnvironmentId));

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Creates an Environment with Permission POJO. Used for patch/insert base properties
     * of an environment.
     *
     * @param pPojo
     * @return EnvironmentWithPermissions
     */
    public EnvironmentWithPermissions createEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) {
        String methodName = "createEnvironmentWithPermissions";
        LOG.logInfoEntering(methodName, pPojo);

        // The create check needs no id because the environment does not exist yet.
        doPreCreateAccessCheck();

        EnvironmentWithPermissions response = useTransaction(methodName, t -> {
            EnvironmentWithPermissions envWithPermissions = getDBAccess(t).createEnvironmentWithPermissions(pPojo);
            // The commit happens inside the lambda, so the returned object reflects data that is
            // already saved when useTransaction returns.
            t.commit();

            return envWithPermissions;
        });

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Creates an Environment with Properties POJO and then tests the connection to the created environment.
     *
     * @param pEnvironment
     * @param pProperties
     * @return EnvironmentWithPermissions
     */
    public EnvironmentWithPermissions createEnvironmentWithProperties(EnvironmentWithPermissions pEnvironment, List<EnvironmentPropertyDataObject> pProperties) {
        String methodName = "createEnvironmentWithProperties";
        LOG.logInfoEntering(methodName, pEnvironment, pProperties);

        // A failed test after the commit does not undo the creation. testConnection reports the
        // failure as a response, and the new environment stays saved with an unhealthy status.
        doPreCreateAccessCheck();

        EnvironmentWithPermissions response = useTransaction(methodName, t -> {
            EnvironmentWithPermissions created = getDBAccess(t).createEnvironmentWithProperties(pEnvironment, pProperties);
            t.commit();

            return created;
        });

        //The connection test runs outside the transaction
        CSSEnvironmentTestResponse testResponse = testConnection(response.getEnvironmentId());
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(response.getEnvironmentId(), testResponse);

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Updates an Environment with Properties POJO and then tests the connection to the updated environment.
     *
     * @param pEnvironment
     * @param pProperties
     * @return EnvironmentWithPermissions
     */
    public EnvironmentWithPermissions updateEnvironmentWithProperties(EnvironmentWithPermissions pEnvironment, List<EnvironmentPropertyDataObject> pProperties) {
        String methodName = "updateEnvironmentWithProperties";
        LOG.logInfoEntering(methodName, pEnvironment, pProperties);

        // The update check uses the id carried by the supplied object; a null object skips the
        // check.
        doPreUpdateAccessCheck(pEnvironment);

        EnvironmentWithPermissions response = useTransaction(methodName, t -> {
            EnvironmentWithPermissions updated = getDBAccess(t).updateEnvironmentWithProperties(pEnvironment, pProperties);
            t.commit();

            return updated;
        });

        //The connection test runs outside the transaction
        CSSEnvironmentTestResponse testResponse = testConnection(response.getEnvironmentId());
        // The cache receives the result even when the test failed, so the stored health matches
        // the saved values.
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(response.getEnvironmentId(), testResponse);

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Updates an Environment with Permission POJO.
     *
     * @param pPojo
     * @return EnvironmentWithPermissions
     */
    public EnvironmentWithPermissions updateEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) {
        String methodName = "updateEnvironmentWithPermissions";
        LOG.logInfoEntering(methodName, pPojo);

        // When the object is null the access check is skipped, and the null object is passed to
        // the database layer as is.
        if (pPojo != null) {
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pPojo.getEnvironmentId());
        }

        EnvironmentWithPermissions response = useTransaction(methodName, t -> {
            EnvironmentWithPermissions envWithPermissions = getDBAccess(t).updateEnvironmentWithPermissions(pPojo);
            // Permission changes are committed without a connection test, because the connection
            // settings are unchanged.
            t.commit();

            return envWithPermissions;
        });

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException {
        // Create permission is checked for the environment type as a whole, not for one object.
        CSSAccessChecker.checkCreateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT);
    }

    @Override
    protected void doPreReadAccessCheck(Long pId) throws FlexSecurityViolationException {
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pId);
    }

    @Override
    protected void doPreUpdateAccessCheck(EnvironmentDataObject pDataObject) throws FlexSecurityViolationException {

        if (pDataObject != null) {
            // A null data object skips the check instead of failing.
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pDataObject.getEnvironmentId());
        }

    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId) throws FlexSecurityViolationException {
        if (getFlexSecurityObjectType() != null) {
            CSSAccessChecker.checkDeleteAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pId);
        }
    }

    //Checks the create/update permission without throwing
    private boolean hasEnvironmentCreateUpdateAccess(Long pEnvironmentId) {
        // Uses the same object type and action codes as checkCreateUpdateAccess, but answers with
        // a boolean, which lets testConnection choose between stored and supplied values.
        return FlexSecurityManagerFactory.getInstance().isActionPermitted(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT.getCode(), CSSAccessChecker.CREATEUPDATE_ACTION_TYPE.getCode(), pEnvironmentId);
    }

    /**
     * Gets the total usage information for all target environment type credentials used in the query.
     *
     * @param pEnvironmentId - PK
     * @return List of all the CredentialUsage retrieved for the provided environmentId.
     */
    public List<EnvironmentCredentialUsageQueryResultRow> getCredentialUsageForEnvironment(Long pEnvironmentId) {

        final String methodName = "getCredentialUsageForEnvironment";
        LOG.logInfoEntering(methodName, pEnvironmentId);

        // Reading credential usage needs only read access to the environment.
        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        // The query runs in its own transaction with no commit, since it only reads.
        List<EnvironmentCredentialUsageQueryResultRow> response = useTransaction(methodName, t -> getDBAccess(t).getCredentialUsageForEnvironment(pEnvironmentId));

        LOG.logInfoExiting(methodName, response);
        return response;

    }

}
