/*
 * Finds the deployment endpoints referenced by environment data sources and returns them as
 * EndPoint objects keyed by endpoint id. resolveFromDataSources scans the properties of each
 * ENVIRONMENT data source, keeps those whose definition has the FDEndpointId sub data type, and
 * collects their values into a set of ids with collectEndpointIds and addEndpointId.
 * resolveEndpoints then fetches all those ids in one FlexDeployGraph query, and toEndPoint maps
 * each returned row, loading password and private key secrets through CSSSecretManager. Empty
 * input, no matching properties or no returned rows all give an empty result instead of an error.
 * The transaction is used only for the property reads; the graph query and secret lookups do not
 * receive it.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.graphql.pojo.GraphqlWhere;
import jaltenix.core.dataaccess.graphql.schema.enums.WhereTypeEnum;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.services.secret.Secret;
import jaltenix.css.core.common.CSSFieldDataTypeEnum;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.graphql.graph.reflection.FlexDeployGraph;
import jaltenix.css.model.graphql.graph.reflection.PaginatedProxy;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.fd.model.integration.credstore.CredentialValue;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Package private; in this code it is created by ExecutionContextFactory for the migration path.
 */
class FlexDeployEndpointResolver {

    private final FlexTransaction mTransaction;

    FlexDeployEndpointResolver(FlexTransaction pTransaction) {
        mTransaction = pTransaction;
    }


    /**
     * Sends all ids as a single eq condition on endpointId whose value is the comma-joined id
     * list, so ids 5 and 12 are sent as "5,12"; a null or empty list skips the query.
     */
    private List<EndPoint> resolveEndpoints(List<Long> pEndpoints) {

        if (FlexCommonUtils.isEmpty(pEndpoints))  {
            return List.of();
        }

        GraphqlWhere where = new GraphqlWhere();
        where.setField("endpointId");
        where.setType(WhereTypeEnum.eq);
        where.setValue(pEndpoints.stream().map(String::valueOf).collect(Collectors.joining(",")));

        PaginatedProxy graphqlResult =
                FlexDeployGraph.getFullFDEndpoints(
                        new FlexPageInput(-1, 0),
                        null,
                        List.of(where),
                        null,
                        null);

            // An empty or missing item list means nothing was found, and an empty list is
            // returned.
            List<Map<String, Object>> rows = graphqlResult.getItems();

            if (FlexCommonUtils.isEmpty(rows)) {
                return List.of();
            }

            // Transform to PojoEndpoints.
        List<EndPoint> endpoints = new ArrayList<>(rows.size());
            // One EndPoint is built per returned row, in the order the query returns them.
            for(Map<String, Object> r: rows) {
                endpoints.add(toEndPoint(r));
            }
            return endpoints;
    }

    /**
     * Missing or null keys in the row map become null fields through the conversion helpers, and a
     * port or id that cannot be parsed also becomes null.
     */
    private EndPoint toEndPoint(Map<String, Object> pRow) {
        EndPoint ep = new EndPoint();
        ep.setEndPointId(toLong(pRow.get("endpointId")));
        ep.setName(toString(pRow.get("endpointName")));
        ep.setDescription(toString(pRow.get("description")));
        ep.setHostAddress(toString(pRow.get("endpointAddress")));
        ep.setPort(toInteger(pRow.get("endpointPort")));
        ep.setUserName(toString(pRow.get("userName")));
        ep.setOperatingSystemType(toString(pRow.get("osType")));
        ep.setConnectionType(toString(pRow.get("connectionType")));
        ep.setBaseDirectory(toString(pRow.get("baseDirectory")),null);
        ep.setJavaHome(toString(pRow.get("javaPath")),null);
        ep.setPrivilegeEscalation(toString(pRow.get("privilegeEscalation")));
        ep.setPrivilegeEscalationSyntax(toString(pRow.get("privilegeEscalationSyntax")));
        ep.setRunAsUserName(toString(pRow.get("runAsUserName")));
        ep.setEndpointSourceScript(toString(pRow.get("endpointSourceScript")));
        ep.setTransferProtocol(toString(pRow.get("transferProtocol")));
        ep.setDisableHostnameVerification(toBoolean(pRow.get("disableHostnameVerification")));
        ep.setMaxConcurrent(toInteger(pRow.get("maxConcurrent")));
        
        // Only the first value of the password secret is used, and it is cast to CredentialValue.
        Secret password = getCredentialSecret(pRow.get("passwordCredentialId"));

        if (password != null) {
            ep.setPassword(((CredentialValue)password.getValues().get(0)).getValue());
        }
        
        Secret privateKey = getCredentialSecret(pRow.get("privateKeyCredentialId"));

        // The private key and its passphrase are read from the secret's values map under the keys
        // "EP" and "EP_PASSPHRASE".
        if (privateKey != null) {
        		Map<String,Serializable> values = privateKey.getSecretValuesMap("EP");
        		
        		ep.setPrivateKey((String)values.get("EP"));
        		ep.setPassPhrase((String)values.get("EP_PASSPHRASE"));
        }

        return ep;
    }

    /**
     * A missing or unparseable credential id returns null, so no lookup is made; a
     * FlexCheckedException from the secret manager is rethrown unchecked, which aborts the whole
     * resolution.
     */
    private Secret getCredentialSecret(Object pCredentialId) {

        Long credentialId = toLong(pCredentialId);

        if (credentialId == null) {
            return null;
        }

        try {
            return new CSSSecretManager().getSecret(credentialId);
        }
        catch(FlexCheckedException rx) {
            throw new FlexRuntimeException(rx);
        }
    }

    /**
     * Numbers are narrowed with longValue, so 3.9 gives 3; other values are trimmed and parsed, so
     * " 42 " gives 42; anything else gives null.
     */
    private static Long toLong(Object pValue) {

        if (pValue == null) {
            return null;
        }
        if (pValue instanceof Number) {
            return ((Number) pValue).longValue();
        }
        if (FlexCommonUtils.isLong(pValue.toString().trim())) {
            return Long.parseLong(pValue.toString().trim());
        }
        return null;
    }

    /**
     * Works like toLong but narrows with intValue and does not trim the string before checking it.
     */
    private static Integer  toInteger(Object pValue) {

        if (pValue == null) {
            return null;
        }
        if (pValue instanceof Number) {
            return ((Number) pValue).intValue();
        }
        if (FlexCommonUtils.isInteger(pValue.toString())) {
            return Integer.parseInt(pValue.toString());
        }
        return null;
    }

    private static String  toString(Object pValue) {
        return pValue != null ? pValue.toString() : null;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives
     * false, while null stays null.
     */
    private Boolean toBoolean(Object pValue) {
        if (pValue == null) {
            return null;
        }

        if (pValue instanceof Boolean) {
            return (Boolean)pValue;
        }

        return Boolean.parseBoolean(pValue.toString());
    }

    /**
     * Entry point: walks only ENVIRONMENT data sources that have a source id, and collects ids
     * into a HashSet so an endpoint referenced by two environments, such as id 7, is fetched only
     * once.
     */
    Map<Long, EndPoint> resolveFromDataSources(List<PluginDataSourceInput> pDataSources) throws SQLException {

        if (FlexCommonUtils.isEmpty(pDataSources)) {
            return Map.of();
        }

        Set<Long> epids = new HashSet<>();
        EnvironmentPropertyDBAccess propertyAccess = new EnvironmentPropertyDBAccess(mTransaction);

        for(PluginDataSourceInput ds: pDataSources) {

            if (ds.getType() == PluginDataSourceTypeEnum.ENVIRONMENT && ds.getSourceId() != null) {

                List<EnvironmentPropertyDBRow> properties =
                        propertyAccess.getEnvironmentPropertyDBRowsByEnvironmentId(ds.getSourceId());

                for(EnvironmentPropertyDBRow property : properties) {
                    CSSPropertyDefinition def = property.getPropertyDefinition();

                    // Properties without a definition, or with any other sub data type, are
                    // skipped.
                    if (def != null && CSSFieldDataTypeEnum.FDEndpointId.equals(def.getSubDataType())) {
                        collectEndpointIds(property.getPropertyValue(), epids);
                    }
                }
            }
        }

        // With no ids collected, the graph query is not run at all.
        if (epids.isEmpty()) {
            return Map.of();
        }

        Map<Long, EndPoint> resolved = new HashMap<>();

        // Each endpoint is keyed by its own id; if two rows carried the same id, the later one
        // would replace the earlier.
        resolveEndpoints(new ArrayList<>(epids)).forEach(r -> resolved.put(r.getEndPointId(), r));

        return resolved;
    }



    /**
     * A property value may be a single value, a Collection or an Object array; each element is
     * added on its own, so a list holding "3" and 4L contributes 3 and 4.
     */
    private void collectEndpointIds(Serializable pValue, Collection<Long> pResult) {

        if (pValue == null) {
            return;
        }

        if (pValue instanceof Collection<?>) {
            for(Object o: (Collection<?>) pValue) {
                addEndpointId(o, pResult);
            }
            return;
        }

        if (pValue instanceof Object[]) {
            for(Object o: (Object[]) pValue) {
                addEndpointId(o, pResult);
            }
            return;
        }

        addEndpointId(pValue, pResult);
    }


    /**
     * Numbers are narrowed with longValue, strings are added only when FlexCommonUtils.isLong
     * accepts them, and any other value is dropped without error; unlike toLong, the string is not
     * trimmed first.
     */
    private void addEndpointId(Object pValue, Collection<Long> pResult) {
        if (pValue == null) {
            return;
        }

        if (pValue instanceof Number) {
            pResult.add(((Number) pValue).longValue());
            return;
        }

        if (FlexCommonUtils.isLong(pValue.toString())) {
            pResult.add(Long.parseLong(pValue.toString()));
        }
    }
}
