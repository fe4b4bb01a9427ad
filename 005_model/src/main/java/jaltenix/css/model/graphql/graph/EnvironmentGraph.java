/*
 * Exposes environment records over GraphQL. Each static method carries a query or mutation
 * annotation, hands its arguments to a new EnvironmentAPI instance and returns that call's result
 * unchanged. Reads cover lookup by id, lookup by application type and a paged, filtered and sorted
 * listing. Writes cover create, patch, update and delete, with variants that also carry
 * environment properties, plus a connection test. No state is kept between calls, since each
 * method builds its own EnvironmentAPI.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentTableDef;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;

import java.util.List;

public class EnvironmentGraph {
    @GQLQuery(name = "environmentById")
    public static EnvironmentDataObject getEnvironmentById(Long environmentId) {
        return new EnvironmentAPI().getById(environmentId);
    }

    @GQLQuery(name = "environmentByIdWithPermissions")
    public static EnvironmentWithPermissions getEnvironmentByIdWithPermissions(Long environmentId) {
        return new EnvironmentAPI().getEnvironmentWithPermissions(environmentId);
    }

    @GQLQuery(name = "environmentsByApplicationType", description = "Returns a list of environments for a specified application type")
    public static List<EnvironmentDataObject> getEnvironmentsByApplication(CSSApplicationTypeEnum application) {
        return new EnvironmentAPI().getEnvironmentsByApplicationType(application);
    }

    @GQLPagedQuery(name = "environments", jdbcDef = EnvironmentTableDef.class)
    public static PaginatedResponse<EnvironmentDataObject> getEnvironments(
            FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageData
    ) {
        // The filter, sort and page arguments pass through untouched; the annotation's jdbcDef
        // ties this paged query to EnvironmentTableDef.
        return new EnvironmentAPI().getDataObjectsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
    }

    @GQLMutation(name = "createEnvironment")
    public static EnvironmentWithPermissions create(EnvironmentWithPermissions input) {
        return new EnvironmentAPI().createEnvironmentWithPermissions(input);
    }

    @GQLMutation(name = "createEnvironmentWithProperties", description = "Creates an environment and its properties in a single request.")
    public static EnvironmentWithPermissions createWithProperties(
            EnvironmentWithPermissions environment,
            List<EnvironmentPropertyDataObject> properties
    ) {
        return new EnvironmentAPI().createEnvironmentWithProperties(environment, properties);
    }

    @GQLMutation(name = "patchEnvironment")
    public static EnvironmentDataObject patch(Long id, EnvironmentDataObject input) {
        // The id argument is written into the input before patching, so it overrides any id in the
        // body: id 7 with a body carrying id 3 patches environment 7. The caller's input object is
        // changed in place.
        input.setEnvironmentId(id);
        return new EnvironmentAPI().patch(input);
    }

    @GQLMutation(name = "updateEnvironment")
    public static EnvironmentWithPermissions update(Long id, EnvironmentWithPermissions input) {
        // As in patch, the separate id argument wins over any id already set on the input object.
        input.setEnvironmentId(id);
        return new EnvironmentAPI().updateEnvironmentWithPermissions(input);
    }

    @GQLMutation(name = "updateEnvironmentWithProperties", description = "Updates an environment and its properties in a single request.")
    public static EnvironmentWithPermissions updateWithProperties(
            Long id,
            EnvironmentWithPermissions environment,
            List<EnvironmentPropertyDataObject> properties
    ) {
        // The id is set on the environment only; the property objects go through exactly as given.
        environment.setEnvironmentId(id);
        return new EnvironmentAPI().updateEnvironmentWithProperties(environment, properties);
    }

    @GQLMutation(name = "deleteEnvironment")
    public static EnvironmentDataObject delete(Long id) {
        return new EnvironmentAPI().delete(id);
    }

    @GQLQuery(name = "testEnvironment")
    public static CSSEnvironmentTestResponse test(
            EnvironmentDataObject environment,
            List<EnvironmentPropertyDataObject> properties
    ) {
        // The environment and properties are passed as given to a connection test, which is
        // declared as a query rather than a mutation.
        return new EnvironmentAPI().testConnection(environment, properties);
    }
}
