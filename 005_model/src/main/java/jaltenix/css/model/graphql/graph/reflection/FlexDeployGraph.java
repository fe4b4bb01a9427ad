/*
 * Proxies GraphQL calls to the FD application: each public method builds a query or mutation text
 * plus a variables map and hands both to invokeFDGraphql. That method wraps them in a request body
 * and sends it through FlexAppCallAPI to FD_GRAPHQL_PATH, either with system credentials or in the
 * user's context. handleFdGraphqlConnection posts the body, throws on GraphQL errors or empty
 * data, and unwraps a lone top-level field. The caller then packs the returned items and a count
 * into a PaginatedProxy. The GQLQuery and GQLMutation annotations publish some of these methods
 * under their given names.
 */
package jaltenix.css.model.graphql.graph.reflection;

import jaltenix.core.dataaccess.graphql.pojo.GraphqlFilter;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlSort;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlWhere;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.FlexAppCallAPI;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlexDeployGraph {
	private static final FlexLogger LOG = FlexLogger.getLogger(FlexDeployGraph.class.getName());

	/**
	 * Relative path handed to every app call in invokeFDGraphql.
	 */
	private static final String FD_GRAPHQL_PATH = "/rest/v2/graphql";

	@GQLQuery(name = "fdEndpoints")
	public static PaginatedProxy getFDEndpoints(FlexPageInput page, @Nullable List<GraphqlFilter> filter,
	                                            @Nullable List<GraphqlWhere> where, @Nullable List<GraphqlSort> sort, @Nullable List<GraphqlWhere> includeItems) {
		final String methodName = "getFDEndpoints";
		LOG.logFinerEntering(methodName, page, filter, where, sort, includeItems);
		String query = """
				query GetEndpoints($page: PageInput, $sort: [SortInput!], $where: [WhereInput!], $filter: [FilterInput!], $includeItems: [WhereInput!]) {
				  endpoints(page: $page, sort: $sort, where: $where, filter: $filter, includeItems: $includeItems) {
				    totalCount
				    items {
				      endpointId
				      endpointName
				      endpointAddress
				      isActive
				    }
				  }
				}
				""";
		JSONObject variables = new JSONObject();
		// The page variable is built from FlexPageInput's bean getters; its own "page" entry is
		// removed so that key is not sent.
		variables.put("page", new JSONObject(page));
		variables.getJSONObject("page").remove("page");
		// With org.json, putting a null value removes the key, so a null filter, where, sort or
		// includeItems is left out of the variables rather than sent as null.
		variables.put("filter", filter);
		variables.put("where", where);
		variables.put("sort", sort);
		variables.put("includeItems", includeItems);
		// The lone "endpoints" field is unwrapped, so totalCount and items sit at the top of
		// queryResponse; getJSONArray throws if items is absent.
		JSONObject queryResponse = invokeFDGraphql(query, variables.toMap());
		PaginatedProxy result = new PaginatedProxy(queryResponse.getJSONArray("items").toList(),
		                                           (int) queryResponse.get("totalCount"));

		LOG.logFinerExiting(methodName, result.getTotalCount());
		return result;
	}

	/**
	 * Same flow as getFDEndpoints, plus withPermission, which is omitted from the variables when
	 * null.
	 */
	@GQLQuery(name = "fdReleases", description = "Paged FlexDeploy releases (proxied from FlexDeploy GraphQL)")
	public static PaginatedProxy getFDReleases(FlexPageInput page, @Nullable List<GraphqlFilter> filter,
	                                           @Nullable List<GraphqlWhere> where, @Nullable List<GraphqlSort> sort, @Nullable List<GraphqlWhere> includeItems, @Nullable String withPermission) {
		final String methodName = "getFDReleases";
		LOG.logFinerEntering(methodName, page, filter, where, sort, includeItems, withPermission);
		String query = """
				query GetReleases($page: PageInput, $sort: [SortInput!], $where: [WhereInput!], $filter: [FilterInput!], $includeItems: [WhereInput!], $withPermission: String) {
				  releases(page: $page, sort: $sort, where: $where, filter: $filter, includeItems: $includeItems, withPermission: $withPermission) {
				    totalCount
				    items {
				      relDefinitionId
				      relName
				      relStatus
				      projectId
				      description
				      createdOn
				      permissions {
				        permissions
				      }
				      __typename
				    }
				  }
				}
				""";
		JSONObject variables = new JSONObject();
		variables.put("page", new JSONObject(page));
		variables.getJSONObject("page").remove("page");
		variables.put("filter", filter);
		variables.put("where", where);
		variables.put("sort", sort);
		variables.put("includeItems", includeItems);
		variables.put("withPermission", withPermission);
		JSONObject queryResponse = invokeFDGraphql(query, variables.toMap());
		PaginatedProxy result = new PaginatedProxy(queryResponse.getJSONArray("items").toList(),
		                                           (int) queryResponse.get("totalCount"));
		LOG.logFinerExiting(methodName, result.getTotalCount());
		return result;
	}

	/**
	 * Discovers files for a given application type (Run discovery).
	 */
	public static PaginatedProxy discoverFDFiles(String applicationType) {
		final String methodName = "discoverFDFiles";
		LOG.logFinerEntering(methodName, applicationType);
		// Null or empty input returns an empty proxy with count 0 and makes no remote call.
		if (FlexCommonUtils.isEmpty(applicationType)) {
			LOG.logFinerExiting(methodName, 0);
			return new PaginatedProxy(java.util.List.of(), 0);
		}
		String mutation = "mutation ConfigMgmtDiscoverFiles($applicationType: String!) {\n" +
		                  "  configMgmtDiscoverFiles(applicationType: $applicationType) {\n" +
		                  "    applicationType\n" +
		                  "    projectsProcessed\n" +
		                  "    totalNewFilesCount\n" +
		                  "    totalInactivatedFilesCount\n" +
		                  "    projectResults {\n" +
		                  "      projectId\n" +
		                  "      projectName\n" +
		                  "      environmentId\n" +
		                  "      newFilesCount\n" +
		                  "      inactivatedFilesCount\n" +
		                  "      errorMessage\n" +
		                  "    }\n" +
		                  "  }\n" +
		                  "}\n";
		JSONObject variables = new JSONObject().put("applicationType", applicationType);
		JSONObject data = invokeFDGraphql(mutation, variables.toMap());
		// The "configMgmtDiscoverFiles" field is unwrapped, so the count is projectsProcessed and
		// the items are the projectResults rows, for example {projectsProcessed: 3,
		// projectResults: [...]} gives total 3.
		PaginatedProxy result = toPaginatedProxy(data, "projectsProcessed", "projectResults");
		LOG.logFinerExiting(methodName, result.getTotalCount());
		return result;
	}

	/**
	 * Adds Configuration Management plan migrations to a FlexDeploy release.
	 */
	@GQLMutation(name = "fdAddMigrationToRelease", description = "Add Configuration Management plan migrations to a FlexDeploy release")
	public static PaginatedProxy fdAddMigrationToRelease(
			Long releaseId,
			String planName,
			java.util.List<String> migrationNames,
			String applicationType,
			Boolean createSnapshot) {
		final String methodName = "fdAddMigrationToRelease";
		LOG.logFinerEntering(methodName, releaseId, planName, migrationNames, applicationType, createSnapshot);
		// A missing release ID, plan name or application type returns an empty proxy without
		// calling the remote API.
		if (releaseId == null || FlexCommonUtils.isEmpty(planName) || FlexCommonUtils.isEmpty(applicationType)) {
			LOG.logInfoExiting(methodName, 0);
			return new PaginatedProxy(java.util.List.of(), 0);
		}
		String mutation = "mutation ConfigMgmtAddMigrationsToRelease($releaseId: Long!, $planName: String!, $migrationNames: [String!]!, $applicationType: String!, $createSnapshot: Boolean!) {\n" +
		                  "  configMgmtAddMigrationsToRelease(releaseId: $releaseId, planName: $planName, migrationNames: $migrationNames, applicationType: $applicationType, createSnapshot: $createSnapshot) {\n" +
		                  "    relProjectId\n" +
		                  "    relDefinitionId\n" +
		                  "    projectId\n" +
		                  "    packageName\n" +
		                  "    buildEnvironmentId\n" +
		                  "    deployPriority\n" +
		                  "  }\n" +
		                  "}\n";
		JSONObject variables = new JSONObject()
				.put("releaseId", releaseId)
				.put("planName", planName)
				.put("migrationNames", migrationNames != null ? migrationNames : java.util.List.of())
				.put("applicationType", applicationType)
				.put("createSnapshot", createSnapshot);
		JSONObject data = invokeFDGraphql(mutation, variables.toMap());
		// The mutation returns an array, which handleFdGraphqlConnection keeps under its key; the
		// total is simply the number of returned rows.
		JSONArray items = data.optJSONArray("configMgmtAddMigrationsToRelease", new JSONArray());
		PaginatedProxy result = new PaginatedProxy(items.toList(), items.length());
		LOG.logFinerExiting(methodName, result.getTotalCount());
		return result;
	}

	/**
	 * Builds a PaginatedProxy from GraphQL response data.
	 *
	 * @param data The GraphQL response data object
	 * @param totalCountField The name of the totalCount field in the response
	 * @param itemsField The name of the items field in the response
	 * @return PaginatedProxy with items and total count
	 */
	private static PaginatedProxy toPaginatedProxy(JSONObject data, String totalCountField, String itemsField) {
		// A missing items field gives an empty list, and a missing or non-numeric count field
		// gives 0.
		JSONArray items = data.optJSONArray(itemsField, new JSONArray());
		return new PaginatedProxy(items.toList(), data.optInt(totalCountField, 0));
	}

	/**
	 * Sends the same variables as getFDEndpoints but asks for every endpoint field shown in the
	 * query; it has no GraphQL annotation and no entry or exit logging.
	 */
	public static PaginatedProxy getFullFDEndpoints(FlexPageInput page, @Nullable List<GraphqlFilter> filter,
	                                                @Nullable List<GraphqlWhere> where, @Nullable List<GraphqlSort> sort, @Nullable List<GraphqlWhere> includeItems) {
		String query = """
				query GetEndpoints($page: PageInput, $sort: [SortInput!], $where: [WhereInput!], $filter: [FilterInput!], $includeItems: [WhereInput!]) {
				  endpoints(page: $page, sort: $sort, where: $where, filter: $filter, includeItems: $includeItems) {
				    totalCount
				    items {
				      endpointId
				      endpointName
				      description
				      endpointAddress
				      endpointPort
				      userName
				      osType
				      connectionType
				      baseDirectory
				      javaPath
				      passwordCredentialId
				      privateKeyCredentialId
				      maxConcurrent
				      privilegeEscalation
				      privilegeEscalationSyntax
				      runAsUserName
				      endpointSourceScript
				      transferProtocol
				      disableHostnameVerification
				      isActive
				    }
				  }
				}
				""";
		JSONObject variables = new JSONObject();
		variables.put("page", new JSONObject(page));
		variables.getJSONObject("page").remove("page");
		variables.put("filter", filter);
		variables.put("where", where);
		variables.put("sort", sort);
		variables.put("includeItems", includeItems);
		JSONObject queryResponse = invokeFDGraphql(query, variables.toMap());
		return new PaginatedProxy(queryResponse.getJSONArray("items").toList(), (int) queryResponse.get("totalCount"));
	}

	/**
	 * Body is {"query": ..., "variables": ...}, with variables left out when null; both credential
	 * paths run the same connection handler on the same body.
	 */
	private static JSONObject invokeFDGraphql(String pQuery, @Nullable Map<String, Object> pVariables) {
		final String methodName = "invokeFDGraphql";
		LOG.logFinestEntering(methodName, pQuery);
		JSONObject body = new JSONObject();
		body.put("query", pQuery);
		if (pVariables != null) {
			body.put("variables", pVariables);
		}
		FlexAppCallAPI flexAppCallAPI = new FlexAppCallAPI();
		// Internal executions call with system credentials, all others in the user's context.
		boolean useSystemCredentials = FlexCoreContext.singleton().isInternalExecution();
		JSONObject result = useSystemCredentials ?
		                    flexAppCallAPI.makeSystemAppCall(ApplicationOwnerEnum.FD, FD_GRAPHQL_PATH, null,
		                                                     (conn) -> handleFdGraphqlConnection(conn, body))
		                                         :
		                    flexAppCallAPI.makeUserContextAppCall(ApplicationOwnerEnum.FD, FD_GRAPHQL_PATH,
		                                                          null, (conn) -> handleFdGraphqlConnection(
						                    conn, body));
		LOG.logFinestExiting(methodName, result);
		return result;
	}

	/**
	 * Sets POST and the JSON headers and enables output before writing the UTF-8 body, then reads
	 * the whole JSON reply.
	 */
	private static JSONObject handleFdGraphqlConnection(FlexHttpURLConnection conn, JSONObject body) throws IOException {
		final String methodName = "handleFdGraphqlConnection";
		LOG.logFinestEntering(methodName, body);
		conn.setRequestMethod(FlexHttpURLConnection.REST_METHOD.POST);
		conn.setDoOutput();
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept", "application/json");

		try (OutputStream os = conn.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}

		JSONObject response = conn.getFullJson();
		// A reply without "errors" is treated as an empty error list.
		JSONArray rawErrors = response.optJSONArray("errors", new JSONArray());
		JSONObject data = response.optJSONObject("data");

		// Errors are checked before data, so a reply carrying both partial data and errors still
		// throws FdGraphqlException.
		if (!rawErrors.isEmpty()) {
			throw new FdGraphqlException(rawErrors);
		}
		// A missing or empty data object means neither data nor errors came back, so a generic
		// exception is raised.
		if (data == null || !data.keys().hasNext()) {
			throw new FlexRuntimeException("Unknown error occurred calling FlexDeploy GraphQL API");
		}

		// For responses with more than one top-level field,
		// we return the data object as-is
		if (data.keySet().size() > 1) {
			LOG.logFinestExiting(methodName, data);
			return data;
		}

		// For single-property queries, we simply extract the top
		// level field, so instead of seeing
		// {
		//    "projects": {
		//         "totalCount": 241,
		//         "items": []
		//     }
		// }
		// We would get
		// {
		//      "totalCount": 241,
		//      "items": []
		// }
		// A non-object value is wrapped in a new object under its key.
		String key = data.keys().next();
		Object value = data.get(key);
		JSONObject result;
		if (value instanceof JSONObject jsonObject) {
			result = jsonObject;
		}
		else {
			// For example {"configMgmtAddMigrationsToRelease": [...]} is returned as a new object
			// holding that same key and array.
			result = new JSONObject().put(key, value);
		}
		LOG.logFinestExiting(methodName, result);
		return result;
	}

}
