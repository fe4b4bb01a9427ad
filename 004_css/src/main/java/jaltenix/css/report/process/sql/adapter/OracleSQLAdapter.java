package jaltenix.css.report.process.sql.adapter;

/**
 * Oracle SQL: dates are selected as "YYYY-MM-DD HH24:MI:SS" text and compared with TO_DATE.
 */
public class OracleSQLAdapter implements ISQLAdapter
{
    @Override
    public String getDateSelectValue(String pSelectSql)
    {
        return String.format("TO_CHAR(%s, 'YYYY-MM-DD HH24:MI:SS')", pSelectSql);
    }

    @Override
    public String getDateLiteral(String pDate)
    {
        return String.format("TO_DATE(%s, 'YYYY-MM-DD')", getStringLiteral(pDate));
    }
}
