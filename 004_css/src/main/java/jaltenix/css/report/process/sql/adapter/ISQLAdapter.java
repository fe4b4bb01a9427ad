package jaltenix.css.report.process.sql.adapter;

/**
 * The dialect-specific SQL pieces the SQL builders need.
 */
public interface ISQLAdapter
{
    /**
     * Select expression for a date column, so that the value comes back in a fixed form.
     */
    String getDateSelectValue(String pSelectSql);

    /**
     * A date literal for a "yyyy-MM-dd" value.
     */
    String getDateLiteral(String pDate);

    /**
     * A quoted string literal.
     */
    default String getStringLiteral(String pValue)
    {
        return "'" + pValue.replace("'", "''") + "'";
    }
}
