/*
 * Answers each POST by running the posted query against one GraphQL schema, built on first use
 * from the listed graph instances, graph classes and the serverValues query object. The request
 * map supplies query, operationName and optional variables, and the result's specification map
 * goes back as JSON through setupAndInvokeWithErrorHandling. Every execution gets a fresh registry
 * of batch data loaders. They fetch users through UserAPI, and plugins and plan steps through one
 * transaction per batch, returning results lined up with the requested keys.
 */
package jaltenix.core.ws.rest.graphql;

import jaltenix.core.dataaccess.graphql.reflectionschema.ReflectionSchemaBuilder;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.graphql.graph.jdbc.systempreference.SystemPreferenceGraph;
import jaltenix.core.security.graphql.graph.jdbc.user.UserTokenGraph;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.ws.rest.FlexRESTAPI;
import jaltenix.css.model.graphql.graph.EnvironmentGraph;
import jaltenix.css.model.graphql.graph.MetadataGraph;
import jaltenix.css.model.graphql.graph.PlanGraph;
import jaltenix.css.model.graphql.graph.PlanMigrationGraph;
import jaltenix.css.model.graphql.graph.PlanMigrationQueryGraph;
import jaltenix.css.model.graphql.graph.PropertyDefinitionGraph;
import jaltenix.css.model.graphql.graph.RequestGraph;
import jaltenix.css.model.graphql.graph.RequestInputGraph;
import jaltenix.css.model.graphql.graph.RunSettingsGraph;
import jaltenix.css.model.graphql.graph.SavedQueryGraph;
import jaltenix.css.model.graphql.graph.ServerValuesGraph;
import jaltenix.css.model.graphql.graph.reflection.FlexDeployGraph;
import jaltenix.css.model.jdbc.PlanStepDBAccess;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PluginDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import graphql.ExecutionInput;
import graphql.GraphQL;
import org.dataloader.BatchLoader;
import org.dataloader.DataLoaderFactory;
import org.dataloader.DataLoaderRegistry;

/**
 * The GraphQL endpoint (POST /rest/v2/graphql, JSON query, variables and operationName) over every
 * graph of the server. Errors come back in the result's errors.
 */
@Path("/graphql")
public class FlexGraphQLREST extends FlexRESTAPI
{
    private static final String CLZ_NAM = FlexGraphQLREST.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Null until the first request; after that it is shared by all requests and only read through
     * graphQL().
     */
    private static GraphQL sGraphQL;

    /**
     * Synchronized so that concurrent first requests build the schema only once; later calls just
     * return the built instance.
     */
    private static synchronized GraphQL graphQL()
    {
        if (sGraphQL == null)
        {
            ReflectionSchemaBuilder builder = new ReflectionSchemaBuilder().addGraph(UserTokenGraph.singleton())
                .addGraph(new SystemPreferenceGraph());
            // These graphs are passed as classes, unlike the two instances added above.
            // serverValues is registered with ServerValuesGraph::new as its factory.
            for (Class<?> graph : List.of(EnvironmentGraph.class, MetadataGraph.class, PlanGraph.class, PlanMigrationGraph.class,
                                          PlanMigrationQueryGraph.class, PropertyDefinitionGraph.class, RequestGraph.class,
                                          RequestInputGraph.class, RunSettingsGraph.class, SavedQueryGraph.class, FlexDeployGraph.class))
            {
                builder.addGraphClass(graph);
            }
            builder.addQueryObject("serverValues", ServerValuesGraph.class, ServerValuesGraph::new);
            sGraphQL = GraphQL.newGraphQL(builder.build()).build();
        }
        return sGraphQL;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @SuppressWarnings("unchecked")
    public Response execute(Map<String, Object> pRequest)
    {
        final String methodName = "execute";
        LOG.logFinerEntering(methodName);
        Response response = setupAndInvokeWithErrorHandling(() -> {
            // A body without variables is given an empty map instead, so the execution input
            // always has one.
            Map<String, Object> variables = (Map<String, Object>) pRequest.get("variables");
            ExecutionInput input = ExecutionInput.newExecutionInput().query((String) pRequest.get("query"))
                .operationName((String) pRequest.get("operationName")).variables(variables == null ? Map.of() : variables)
                .dataLoaderRegistry(dataLoaders()).build();
            // toSpecification yields the standard data and errors map, so GraphQL errors still
            // come back with HTTP 200.
            return Response.ok(graphQL().execute(input).toSpecification()).build();
        }, methodName);
        LOG.logFinerExiting(methodName);
        return response;
    }

    /**
     * The loaders the data objects look up by name; each request gets its own, run on the request's
     * thread (the signed-in user's context).
     */
    private static DataLoaderRegistry dataLoaders()
    {
        DataLoaderRegistry registry = new DataLoaderRegistry();
        // Users are looked up one name at a time. A null key gives a null entry, so the list keeps
        // the length and order of keys.
        registry.register("usersByName", DataLoaderFactory.newDataLoader((BatchLoader<String, FlxUserDataObject>) keys -> {
            UserAPI api = new UserAPI();
            List<FlxUserDataObject> users = new ArrayList<>();
            keys.forEach(name -> users.add(name == null ? null : api.getUserDataObjectByName(name)));
            return CompletableFuture.completedFuture(users);
        }));
        // A single IN query fetches every requested plugin id; inKeyOrder then lines the rows up
        // with the keys.
        registry.register("pluginsById", DataLoaderFactory.newDataLoader((BatchLoader<Long, PluginDataObject>) keys ->
            CompletableFuture.completedFuture(inKeyOrder(keys, "pluginsById",
                t -> PluginDBRow.getTableDef().selectAll(t, PluginDBRow.getTableDef().createQueryCriteria()
                    .andIN(PluginDBRow.PLUGINID_INDEX, keys)).stream().map(PluginDBRow::toDataObject).toList(),
                PluginDataObject::getPluginId))));
        registry.register("planStepById", DataLoaderFactory.newDataLoader((BatchLoader<Long, PlanStepDataObject>) keys ->
            CompletableFuture.completedFuture(inKeyOrder(keys, "planStepById",
                t -> new PlanStepDBAccess(t).getDataObjectsIN(keys, null), PlanStepDataObject::getPlanStepId))));
        return registry;
    }

    /**
     * Lets the loader lambdas read through a transaction while declaring SQLException, which the
     * java.util.function types cannot throw.
     */
    private interface TransactionRead<T>
    {
        List<T> read(FlexTransaction pTransaction) throws SQLException;
    }

    /**
     * DataLoader needs one result per key, in key order. For keys [3, 7, 3] with rows found for 7
     * and 3, this returns [row3, row7, row3], with null for any key not found. Each key scans the
     * found list, so the work grows with keys times rows.
     */
    private static <T> List<T> inKeyOrder(List<Long> pKeys, String pMethodName, TransactionRead<T> pRead, Function<T, Long> pId)
    {
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, pMethodName, null))
        {
            List<T> found = pRead.read(transaction);
            List<T> result = new ArrayList<>();
            for (Long key : pKeys)
            {
                result.add(found.stream().filter(o -> key.equals(pId.apply(o))).findFirst().orElse(null));
            }
            return result;
        }
        catch (SQLException e)
        {
            // BatchLoader cannot throw the checked SQLException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
