package jaltenix.css.oracle.cloud.environment.bi;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns a SQL statement into the value of the generic report's "sql" parameter. The statement is
 * sent as base64 of its UTF-8 bytes, so quotes, ampersands, colons and line breaks reach the data
 * model unchanged; the data model decodes it before running it.
 */
public final class FusionSQLEncoder {

    private FusionSQLEncoder() {
    }

    /**
     * Trailing blanks and semicolons are dropped, because the data model runs the statement as a
     * single query. For example "select 1 from dual;" is sent as base64 of "select 1 from dual".
     */
    public static String convertSqlForBiParameter(String pSql) {
        if (pSql == null) {
            return null;
        }
        String sql = pSql.strip();
        while (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1).strip();
        }
        return Base64.getEncoder().encodeToString(sql.getBytes(StandardCharsets.UTF_8));
    }
}
