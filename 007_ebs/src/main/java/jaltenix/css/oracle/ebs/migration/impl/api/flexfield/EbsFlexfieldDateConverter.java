/*
 * Converts flexfield date display strings into the stored canonical format by asking the EBS
 * database to reformat them with Oracle to_date/to_char in a query against dual. Both public
 * methods build one-row SQL and share querySingleValue, which reads the converted_value column and
 * falls back to an empty string.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.flexfield;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public class EbsFlexfieldDateConverter {

    private final OracleEBSEnvironment mEnvironment;

    public EbsFlexfieldDateConverter(OracleEBSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * Expects DD-MON-YYYY input and yields YYYY/MM/DD with a fixed " 00:00:00" time appended, so
     * plain dates share the layout of date-times. Empty input returns "" without touching the
     * database.
     */
    public String convertStandardDate(String pDisplayValue)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (FlexCommonUtils.isEmpty(pDisplayValue)) {
            return "";
        }

        String sql = """
                SELECT to_char(to_date('%s','DD-MON-YYYY'),'YYYY/MM/DD') || ' 00:00:00' converted_value
                FROM   dual
                """.formatted(CoreUtils.escapeSqlParameter(pDisplayValue));
        return querySingleValue(sql);
    }

    /**
     * Same conversion but with a time part: DD-MON-YYYY HH24:MI:SS becomes YYYY/MM/DD HH24:MI:SS,
     * with no default time added.
     */
    public String convertStandardDateTime(String pDisplayValue)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (FlexCommonUtils.isEmpty(pDisplayValue)) {
            return "";
        }

        String sql = """
                SELECT to_char(to_date('%s','DD-MON-YYYY HH24:MI:SS'),'YYYY/MM/DD HH24:MI:SS') converted_value
                FROM   dual
                """.formatted(CoreUtils.escapeSqlParameter(pDisplayValue));
        return querySingleValue(sql);
    }

    /**
     * The row key is upper-case because Oracle reports unquoted column aliases that way. Returns
     * "" when there are no rows or the first value is null, so callers never see null.
     */
    private String querySingleValue(String pSql)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        List<String> values = mEnvironment.fetchDataForSql(pSql, row ->
                row.get("CONVERTED_VALUE") != null ? row.get("CONVERTED_VALUE").toString() : null);
        if (FlexCommonUtils.isNotEmpty(values) && (values.get(0) != null)) {
            return values.get(0);
        }
        return "";
    }
}
