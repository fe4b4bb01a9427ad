/*
 * Stand-in for the FD server: the other application of the server registry (application owner FD)
 * that this server calls at POST <base URL>/rest/v2/graphql. At start it reads its endpoints,
 * projects and releases (fd-data.json), puts each endpoint's password into this server's credential
 * store (ff.FLX_CREDENTIAL, named "FD endpoint <name>") and answers its id as passwordCredentialId,
 * and registers itself in ff.FLX_SERVER_REGISTRY as this server's heartbeat does, at start and then
 * every minute (base URL http://localhost:<port>); closing it removes that row. A call needs Basic auth with a user name
 * and an active API token of that user in this server's store. It answers the operations of
 * fd-server.graphqls: endpoints and releases (where type eq, a comma-separated value matching any
 * of its parts; paging), configMgmtAddMigrationsToRelease (recorded as release projects, one per
 * project of the application type) and configMgmtDiscoverFiles (recorded; a project's files are the
 * migrations of this server's plans of its application type, css.PLAN_MIGRATION). Database settings:
 * the system properties flex.jdbc.url, flex.jdbc.user and flex.jdbc.password.
 *
 * java jaltenix.stubs.fd.FDServerStandIn <port>
 */
package jaltenix.stubs.fd;

import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

public class FDServerStandIn implements AutoCloseable
{
    private static final String CLZ_NAM = FDServerStandIn.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<Map<String, Object>> mEndpoints;
    private final List<Map<String, Object>> mProjects;
    private final List<Map<String, Object>> mReleases;
    private final List<Map<String, Object>> mDiscoveries = new CopyOnWriteArrayList<>();
    private final GraphQL mGraphQL;
    private final HttpServer mServer;
    private final ScheduledExecutorService mHeartBeat = Executors.newSingleThreadScheduledExecutor();
    private long mNextRelProjectId = 1;

    @SuppressWarnings("unchecked")
    public FDServerStandIn(int pPort) throws Exception
    {
        final String methodName = "FDServerStandIn";
        Map<String, List<Map<String, Object>>> data = MAPPER.readValue(resource("fd-data.json"), Map.class);
        mEndpoints = data.get("endpoints");
        mProjects = data.get("projects");
        mReleases = data.get("releases");
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring().scalar(SchemaUtils.LONG)
            .type("Query", type -> type.dataFetcher("endpoints", e -> page(mEndpoints, e))
                .dataFetcher("releases", e -> page(mReleases.stream().filter(r -> e.getArgument("withPermission") == null
                    || ((Map<String, List<?>>) r.get("permissions")).get("permissions").contains(e.getArgument("withPermission"))).toList(), e))
                .dataFetcher("configMgmtDiscoveries", e -> mDiscoveries))
            .type("Mutation", type -> type.dataFetcher("configMgmtAddMigrationsToRelease", this::addMigrationsToRelease)
                .dataFetcher("configMgmtDiscoverFiles", this::discoverFiles))
            .build();
        mGraphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
            new SchemaParser().parse(new String(resource("fd-server.graphqls").readAllBytes(), StandardCharsets.UTF_8)), wiring)).build();
        mServer = HttpServer.create(new InetSocketAddress("localhost", pPort), 0);
        mServer.createContext("/rest/v2/graphql", this::graphql);
        mServer.start();
        heartBeat();
        mHeartBeat.scheduleAtFixedRate(this::heartBeat, 1, 1, TimeUnit.MINUTES);
        LOG.logInfo(methodName, "FD server stand-in on http://localhost:{0}", String.valueOf(getPort()));
    }

    /**
     * Stores the endpoints' passwords not stored yet and writes this server's registry row; until
     * this server has made its schema, only logs why not.
     */
    private synchronized void heartBeat()
    {
        try (Connection connection = connect(); PreparedStatement register = connection.prepareStatement(
            "INSERT INTO ff.FLX_SERVER_REGISTRY (SERVER_REGISTRY_ID, APPLICATION_OWNER, BASE_URL, LAST_HEARTBEAT_ON)"
                + " VALUES (nextval('ff.configuration_seq'), 'FD', ?, CURRENT_TIMESTAMP) ON CONFLICT (APPLICATION_OWNER)"
                + " DO UPDATE SET BASE_URL = EXCLUDED.BASE_URL, LAST_HEARTBEAT_ON = EXCLUDED.LAST_HEARTBEAT_ON"))
        {
            for (Map<String, Object> endpoint : mEndpoints)
            {
                if (endpoint.containsKey("password"))
                {
                    endpoint.put("passwordCredentialId", storeCredential(connection, "FD endpoint " + endpoint.get("endpointName"),
                                                                         (String) endpoint.get("password")));
                    endpoint.remove("password");
                }
            }
            register.setString(1, "http://localhost:" + getPort());
            register.executeUpdate();
        }
        catch (SQLException e)
        {
            LOG.logWarning("heartBeat", "Not registered: {0}", e.getMessage());
        }
    }

    public static void main(String[] pArgs) throws Exception
    {
        FDServerStandIn standIn = new FDServerStandIn(Integer.parseInt(pArgs[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
    }

    public int getPort()
    {
        return mServer.getAddress().getPort();
    }

    @Override
    public void close()
    {
        mHeartBeat.shutdownNow();
        mServer.stop(0);
        try (Connection connection = connect(); PreparedStatement delete = connection.prepareStatement(
            "DELETE FROM ff.FLX_SERVER_REGISTRY WHERE APPLICATION_OWNER = 'FD' AND BASE_URL = ?"))
        {
            delete.setString(1, "http://localhost:" + getPort());
            delete.executeUpdate();
        }
        catch (SQLException e)
        {
            LOG.logWarning("close", "Registry row not removed", e);
        }
    }

    private static InputStream resource(String pName)
    {
        return FDServerStandIn.class.getResourceAsStream(pName);
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty("flex.jdbc.url"), System.getProperty("flex.jdbc.user"),
                                           System.getProperty("flex.jdbc.password"));
    }

    /**
     * A TEXT credential pName holding pPassword; returns its id.
     */
    private static long storeCredential(Connection pConnection, String pName, String pPassword) throws SQLException
    {
        long id;
        try (PreparedStatement credential = pConnection.prepareStatement(
            "INSERT INTO ff.FLX_CREDENTIAL (CREDENTIAL_ID, CREDENTIAL_NAME, CREDENTIAL_TYPE, CREATED_BY) VALUES"
                + " (nextval('ff.configuration_seq'), ?, 'TEXT', 'FD') ON CONFLICT (CREDENTIAL_NAME)"
                + " DO UPDATE SET UPDATED_ON = CURRENT_TIMESTAMP RETURNING CREDENTIAL_ID"))
        {
            credential.setString(1, pName);
            try (ResultSet rs = credential.executeQuery())
            {
                rs.next();
                id = rs.getLong(1);
            }
        }
        try (PreparedStatement value = pConnection.prepareStatement(
            "INSERT INTO ff.FLX_CREDENTIAL_VALUE (CREDENTIAL_ID, VALUE_CODE, SECRET_VALUE) VALUES (?, 'TEXT', ?)"
                + " ON CONFLICT (CREDENTIAL_ID, VALUE_CODE) DO UPDATE SET SECRET_VALUE = EXCLUDED.SECRET_VALUE"))
        {
            value.setLong(1, id);
            value.setString(2, pPassword);
            value.executeUpdate();
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    private void graphql(HttpExchange pExchange) throws IOException
    {
        final String methodName = "graphql";
        int status = 200;
        byte[] body;
        try
        {
            if (!isAuthorized(pExchange.getRequestHeaders().getFirst("Authorization")))
            {
                status = 401;
                body = "{\"errors\":[{\"message\":\"Unauthorized\"}]}".getBytes(StandardCharsets.UTF_8);
            }
            else
            {
                Map<String, Object> request = MAPPER.readValue(pExchange.getRequestBody(), Map.class);
                Map<String, Object> variables = (Map<String, Object>) request.get("variables");
                body = MAPPER.writeValueAsBytes(mGraphQL.execute(ExecutionInput.newExecutionInput((String) request.get("query"))
                    .variables(variables == null ? Map.of() : variables)).toSpecification());
            }
        }
        catch (SQLException | RuntimeException e)
        {
            LOG.logWarning(methodName, "Call failed", e);
            status = 500;
            body = MAPPER.writeValueAsBytes(Map.of("errors", List.of(Map.of("message", String.valueOf(e.getMessage())))));
        }
        pExchange.getResponseHeaders().add("Content-Type", "application/json");
        pExchange.sendResponseHeaders(status, body.length);
        pExchange.getResponseBody().write(body);
        pExchange.close();
    }

    /**
     * Basic pUser:pToken where pToken is an active, unexpired API token of the active user pUser
     * (the store keeps the SHA-256 hash of a token in hex).
     */
    private static boolean isAuthorized(String pAuthorization) throws SQLException
    {
        if (pAuthorization == null || !pAuthorization.startsWith("Basic "))
        {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(pAuthorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        try (Connection connection = connect(); PreparedStatement token = connection.prepareStatement(
            "SELECT 1 FROM ff.FLX_USER_TOKEN T JOIN ff.FLX_USER U ON U.USER_ID = T.USER_ID WHERE U.USER_NAME = ? AND U.IS_ACTIVE = 'Y'"
                + " AND T.IS_ACTIVE = 'Y' AND T.TOKEN_HASH = ? AND (T.TOKEN_EXPIRATION_DATE IS NULL OR T.TOKEN_EXPIRATION_DATE > CURRENT_TIMESTAMP)"))
        {
            token.setString(1, credentials[0]);
            token.setString(2, credentials.length < 2 ? "" : HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(credentials[1].getBytes(StandardCharsets.UTF_8))));
            try (ResultSet rs = token.executeQuery())
            {
                return rs.next();
            }
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The rows matching the where arguments, counted and paged as the page argument asks.
     */
    private synchronized Map<String, Object> page(List<Map<String, Object>> pRows, DataFetchingEnvironment pEnvironment)
    {
        for (String unsupported : List.of("sort", "filter", "includeItems"))
        {
            if (!((List<?>) pEnvironment.getArgumentOrDefault(unsupported, List.of())).isEmpty())
            {
                throw new IllegalArgumentException("The FD stand-in does not support " + unsupported);
            }
        }
        List<Map<String, Object>> rows = pRows;
        List<Map<String, Object>> where = pEnvironment.getArgument("where");
        for (Map<String, Object> condition : where == null ? List.<Map<String, Object>>of() : where)
        {
            if (!"eq".equals(condition.get("type")))
            {
                throw new IllegalArgumentException("The FD stand-in supports where type eq only");
            }
            List<String> values = List.of(String.valueOf(condition.get("value")).split(","));
            rows = rows.stream().filter(r -> values.contains(String.valueOf(r.get((String) condition.get("field"))))).toList();
        }
        Map<String, Object> page = pEnvironment.getArgument("page");
        boolean all = page == null || Boolean.TRUE.equals(page.get("all")) || page.get("pageSize") == null;
        int from = all ? 0 : Math.min((Integer) page.getOrDefault("offset", 0), rows.size());
        int to = all ? rows.size() : Math.min(from + (Integer) page.get("pageSize"), rows.size());
        return Map.of("totalCount", rows.size(), "items", rows.subList(from, to));
    }

    private List<Map<String, Object>> projects(String pApplicationType)
    {
        List<Map<String, Object>> projects = mProjects.stream().filter(p -> pApplicationType.equals(p.get("applicationType"))).toList();
        if (projects.isEmpty())
        {
            throw new IllegalArgumentException("No project for application type " + pApplicationType);
        }
        return projects;
    }

    /**
     * Adds the plan's migrations to the release as a package of each project of the application
     * type; returns the release projects added.
     */
    @SuppressWarnings("unchecked")
    private synchronized List<Map<String, Object>> addMigrationsToRelease(DataFetchingEnvironment pEnvironment)
    {
        Object releaseId = pEnvironment.getArgument("releaseId");
        Map<String, Object> release = mReleases.stream().filter(r -> String.valueOf(releaseId).equals(String.valueOf(r.get("relDefinitionId"))))
            .findFirst().orElseThrow(() -> new IllegalArgumentException("Release " + releaseId + " not found"));
        List<Map<String, Object>> releaseProjects = (List<Map<String, Object>>) release.computeIfAbsent("projects", k -> new ArrayList<>());
        List<Map<String, Object>> added = new ArrayList<>();
        for (Map<String, Object> project : projects(pEnvironment.getArgument("applicationType")))
        {
            Map<String, Object> releaseProject = new LinkedHashMap<>();
            releaseProject.put("relProjectId", mNextRelProjectId++);
            releaseProject.put("relDefinitionId", release.get("relDefinitionId"));
            releaseProject.put("projectId", project.get("projectId"));
            releaseProject.put("packageName", pEnvironment.getArgument("planName"));
            releaseProject.put("buildEnvironmentId", project.get("environmentId"));
            releaseProject.put("deployPriority", releaseProjects.size() + 1);
            releaseProject.put("migrationNames", pEnvironment.getArgument("migrationNames"));
            releaseProject.put("createSnapshot", pEnvironment.getArgument("createSnapshot"));
            releaseProjects.add(releaseProject);
            added.add(releaseProject);
        }
        return added;
    }

    /**
     * Compares each project's files with the migrations ("plan/migration") of this server's plans
     * of the application type, keeps the new list and records the result.
     */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> discoverFiles(DataFetchingEnvironment pEnvironment) throws SQLException
    {
        String applicationType = pEnvironment.getArgument("applicationType");
        Set<String> files = new TreeSet<>();
        try (Connection connection = connect(); PreparedStatement migrations = connection.prepareStatement(
            "SELECT P.NAME, M.NAME FROM css.PLAN P JOIN css.PLAN_MIGRATION M ON M.PLAN_ID = P.PLAN_ID WHERE P.APPLICATION_TYPE = ?"))
        {
            migrations.setString(1, applicationType);
            try (ResultSet rs = migrations.executeQuery())
            {
                while (rs.next())
                {
                    files.add(rs.getString(1) + "/" + rs.getString(2));
                }
            }
        }
        List<Map<String, Object>> results = new ArrayList<>();
        int newFiles = 0;
        int inactivatedFiles = 0;
        for (Map<String, Object> project : projects(applicationType))
        {
            Set<String> known = (Set<String>) project.getOrDefault("files", Set.of());
            int newCount = (int) files.stream().filter(f -> !known.contains(f)).count();
            int inactivatedCount = (int) known.stream().filter(f -> !files.contains(f)).count();
            project.put("files", files);
            Map<String, Object> result = new LinkedHashMap<>(project);
            result.put("newFilesCount", newCount);
            result.put("inactivatedFilesCount", inactivatedCount);
            results.add(result);
            newFiles += newCount;
            inactivatedFiles += inactivatedCount;
        }
        Map<String, Object> discovery = Map.of("applicationType", applicationType, "projectsProcessed", results.size(),
                                               "totalNewFilesCount", newFiles, "totalInactivatedFilesCount", inactivatedFiles,
                                               "projectResults", results);
        mDiscoveries.add(discovery);
        return discovery;
    }
}
