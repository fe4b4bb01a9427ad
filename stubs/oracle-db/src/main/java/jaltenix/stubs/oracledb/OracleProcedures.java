/*
 * Looks up a procedure by the last two dot-separated parts of its name, upper-cased, in a map the
 * static block fills once. It passes the handler the caller's connection and a map of parameters
 * by name, from which the handler reads IN values and into which it writes OUT values. Context set
 * by one procedure reaches later ones through H2 session variables such as @FND_USER_ID and
 * @MO_CURRENT_ORG_ID, so that context is per connection.
 */
package jaltenix.stubs.oracledb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Part of the stand-in for the Oracle database: the PL/SQL procedures it runs. Each is a Java
 * handler doing its work with SQL on the caller's connection, registered below under
 * "PACKAGE.PROCEDURE" (a schema before it is dropped) with its parameter names in declaration
 * order. To add one, register its name, parameters and handler in the static block. An unknown
 * name is an SQL error.
 */
final class OracleProcedures
{
    private static final Map<String, Procedure> PROCEDURES = new ConcurrentHashMap<>();
    private static final int FLEXFIELD_COLUMNS = 5;

    static
    {
        // Only the three required parameters are registered, whereas EBS's
        // FND_GLOBAL.APPS_INITIALIZE also takes optional security group and server ids.
        register("FND_GLOBAL.APPS_INITIALIZE", List.of("USER_ID", "RESP_ID", "RESP_APPL_ID"), OracleProcedures::appsInitialize);
        register("CSSHT_FND_PROFILE_API.FND_PROFILE_SAVE", List.of("P_NAME", "P_VALUE", "P_LEVEL_NAME", "P_LEVEL_VALUE"),
                 OracleProcedures::saveProfileValue);
        register("CSSHT_FND_MIGRATION_API.FND_PROFILE_OPTION_VALUE_DEL", List.of("X_APPLICATION_ID", "X_PROFILE_OPTION_ID", "X_LEVEL_ID",
                 "X_LEVEL_VALUE", "X_LEVEL_VALUE_APPLICATION_ID", "X_LEVEL_VALUE2"), OracleProcedures::deleteProfileValue);
        // Five numbered attributes and five segments are registered, whereas EBS's
        // HR_JOB_API.CREATE_JOB takes twenty attributes, thirty segments and further parameters
        // such as p_validate.
        register("HR_JOB_API.CREATE_JOB", Stream.of(List.of("P_BUSINESS_GROUP_ID", "P_DATE_FROM", "P_ATTRIBUTE_CATEGORY"),
                 numbered("P_ATTRIBUTE"), List.of("P_CONCAT_SEGMENTS"), numbered("P_SEGMENT"),
                 List.of("P_JOB_ID", "P_OBJECT_VERSION_NUMBER", "P_JOB_DEFINITION_ID", "P_NAME")).flatMap(List::stream).toList(),
                 OracleProcedures::createJob);
        register("MO_GLOBAL.SET_POLICY_CONTEXT", List.of("P_ACCESS_MODE", "P_ORG_ID"), OracleProcedures::setPolicyContext);
    }

    private OracleProcedures()
    {
    }

    /**
     * A procedure's work: the IN values are in the map by parameter name, the OUT values go into
     * it.
     */
    @FunctionalInterface
    interface Handler
    {
        void call(Connection pConnection, Map<String, Object> pParameters) throws SQLException;
    }

    record Procedure(List<String> parameterNames, Handler handler)
    {
    }

    private static void register(String pName, List<String> pParameterNames, Handler pHandler)
    {
        PROCEDURES.put(pName, new Procedure(pParameterNames, pHandler));
    }

    static Procedure find(String pName) throws SQLException
    {
        String[] parts = pName.toUpperCase().split("\\.");
        Procedure procedure = PROCEDURES.get(String.join(".", Arrays.asList(parts).subList(Math.max(0, parts.length - 2), parts.length)));
        if (procedure == null)
        {
            throw new SQLException("Procedure " + pName + " must be declared");
        }
        return procedure;
    }

    private static List<String> numbered(String pPrefix)
    {
        return IntStream.rangeClosed(1, FLEXFIELD_COLUMNS).mapToObj(i -> pPrefix + i).toList();
    }

    /**
     * Session context as EBS keeps it: the user, responsibility and its application, read back
     * by the procedures that record who did the work.
     */
    private static void appsInitialize(Connection pConnection, Map<String, Object> pParameters) throws SQLException
    {
        execute(pConnection, "SELECT SET(@FND_USER_ID, ?), SET(@FND_RESP_ID, ?), SET(@FND_RESP_APPL_ID, ?) FROM dual",
                pParameters.get("USER_ID"), pParameters.get("RESP_ID"), pParameters.get("RESP_APPL_ID"));
    }

    /**
     * Sets a profile option's value at the site (10001), application (10002), responsibility
     * (10003) or user (10004) level.
     */
    private static void saveProfileValue(Connection pConnection, Map<String, Object> pParameters) throws SQLException
    {
        String levelName = Objects.toString(pParameters.get("P_LEVEL_NAME"), "").toUpperCase();
        int levelId = 10001 + List.of("SITE", "APPL", "RESP", "USER").indexOf(levelName);
        if (levelId < 10001)
        {
            throw new SQLException("Unknown profile level " + levelName);
        }
        if (execute(pConnection, """
            MERGE INTO fnd_profile_option_values (application_id, profile_option_id, level_id, level_value, profile_option_value)
            KEY (profile_option_id, level_id, level_value)
            SELECT application_id, profile_option_id, ?, ?, ? FROM fnd_profile_options WHERE profile_option_name = ?
            """, levelId, levelId == 10001 ? 0 : pParameters.get("P_LEVEL_VALUE"), pParameters.get("P_VALUE"), pParameters.get("P_NAME")) == 0)
        {
            throw new SQLException("Profile option " + pParameters.get("P_NAME") + " does not exist");
        }
    }

    private static void deleteProfileValue(Connection pConnection, Map<String, Object> pParameters) throws SQLException
    {
        execute(pConnection, "DELETE FROM fnd_profile_option_values WHERE application_id = ? AND profile_option_id = ? AND level_id = ? AND level_value = ?",
                pParameters.get("X_APPLICATION_ID"), pParameters.get("X_PROFILE_OPTION_ID"), pParameters.get("X_LEVEL_ID"),
                pParameters.get("X_LEVEL_VALUE"));
    }

    /**
     * Creates a job of a business group: its job flexfield combination (per_job_definitions, from
     * the segments, or else from the concatenated segments) and its per_jobs row with the
     * descriptive flexfield columns; the job's name is its segments joined by the structure's
     * delimiter. A date string is read with the session's NLS_DATE_FORMAT, as Oracle reads it.
     */
    private static void createJob(Connection pConnection, Map<String, Object> pParameters) throws SQLException
    {
        List<Object> structure = queryRow(pConnection,
            "SELECT id_flex_num, concatenated_segment_delimiter FROM fnd_id_flex_structures WHERE application_id = 800 AND id_flex_code = 'JOB'");
        String delimiter = (String) structure.get(1);
        List<Object> segments = new ArrayList<>(numbered("P_SEGMENT").stream().map(pParameters::get).toList());
        if (segments.stream().allMatch(Objects::isNull) && pParameters.get("P_CONCAT_SEGMENTS") != null)
        {
            String[] values = pParameters.get("P_CONCAT_SEGMENTS").toString().split(Pattern.quote(delimiter), -1);
            for (int i = 0; i < Math.min(values.length, FLEXFIELD_COLUMNS); i++)
            {
                segments.set(i, values[i].isEmpty() ? null : values[i]);
            }
        }
        String name = segments.stream().filter(Objects::nonNull).map(Object::toString).collect(Collectors.joining(delimiter));
        if (name.isEmpty())
        {
            throw new SQLException("The job flexfield needs a segment value");
        }
        Object jobDefinitionId = queryRow(pConnection, "SELECT per_job_definitions_s.NEXTVAL FROM dual").get(0);
        List<Object> definition = new ArrayList<>(List.of(jobDefinitionId, structure.get(0)));
        definition.addAll(segments);
        execute(pConnection, "INSERT INTO per_job_definitions (job_definition_id, id_flex_num, segment1, segment2, segment3, segment4, segment5)"
                             + " VALUES (?, ?, ?, ?, ?, ?, ?)", definition.toArray());
        Object jobId = queryRow(pConnection, "SELECT per_jobs_s.NEXTVAL FROM dual").get(0);
        String dateFormat = queryRow(pConnection, "SELECT value FROM nls_session_parameters WHERE parameter = 'NLS_DATE_FORMAT'").get(0).toString();
        List<Object> job = new ArrayList<>(List.of(jobId, pParameters.get("P_BUSINESS_GROUP_ID"), jobDefinitionId, name));
        job.add(pParameters.get("P_DATE_FROM"));
        job.add(dateFormat.replace("RRRR", "RR").replace("RR", "RRRR"));
        job.add(pParameters.get("P_ATTRIBUTE_CATEGORY"));
        numbered("P_ATTRIBUTE").forEach(attribute -> job.add(pParameters.get(attribute)));
        execute(pConnection, """
            INSERT INTO per_jobs (job_id, business_group_id, job_definition_id, name, date_from, attribute_category,
                                  attribute1, attribute2, attribute3, attribute4, attribute5, object_version_number, created_by, last_updated_by)
            VALUES (?, ?, ?, ?, TO_DATE(?, ?), ?, ?, ?, ?, ?, ?, 1, COALESCE(@FND_USER_ID, -1), COALESCE(@FND_USER_ID, -1))
            """, job.toArray());
        pParameters.put("P_JOB_ID", jobId);
        pParameters.put("P_JOB_DEFINITION_ID", jobDefinitionId);
        pParameters.put("P_NAME", name);
        pParameters.put("P_OBJECT_VERSION_NUMBER", 1);
    }

    /**
     * Single operating unit access ("S"): the session's current organization, which
     * mo_global.get_current_org_id returns.
     */
    private static void setPolicyContext(Connection pConnection, Map<String, Object> pParameters) throws SQLException
    {
        // Only single access mode is accepted, whereas EBS's MO_GLOBAL.SET_POLICY_CONTEXT also
        // takes M for multiple operating units and A for all.
        if (!"S".equals(pParameters.get("P_ACCESS_MODE")))
        {
            throw new SQLException("Access mode " + pParameters.get("P_ACCESS_MODE") + " is not supported; use S");
        }
        if (queryRow(pConnection, "SELECT COUNT(*) FROM hr_operating_units WHERE organization_id = ?", pParameters.get("P_ORG_ID")).get(0)
            .equals(0L))
        {
            throw new SQLException("Operating unit " + pParameters.get("P_ORG_ID") + " does not exist");
        }
        execute(pConnection, "SELECT SET(@MO_CURRENT_ORG_ID, CAST(? AS NUMBER(15))) FROM dual", pParameters.get("P_ORG_ID"));
    }

    private static int execute(Connection pConnection, String pSql, Object... pValues) throws SQLException
    {
        try (PreparedStatement statement = prepare(pConnection, pSql, pValues))
        {
            return statement.execute() ? 0 : statement.getUpdateCount();
        }
    }

    private static List<Object> queryRow(Connection pConnection, String pSql, Object... pValues) throws SQLException
    {
        try (PreparedStatement statement = prepare(pConnection, pSql, pValues); ResultSet row = statement.executeQuery())
        {
            if (!row.next())
            {
                throw new SQLException("No row for " + pSql);
            }
            List<Object> values = new ArrayList<>();
            for (int i = 1; i <= row.getMetaData().getColumnCount(); i++)
            {
                values.add(row.getObject(i));
            }
            return values;
        }
    }

    private static PreparedStatement prepare(Connection pConnection, String pSql, Object... pValues) throws SQLException
    {
        PreparedStatement statement = pConnection.prepareStatement(pSql);
        for (int i = 0; i < pValues.length; i++)
        {
            statement.setObject(i + 1, pValues[i]);
        }
        return statement;
    }
}
