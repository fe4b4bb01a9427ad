/*
 * Describes the css.SAVED_QUERY table to the JDBC framework. One shared instance lists the table's
 * ten columns in order. It also supplies the row objects and query criteria used with the table.
 * The position passed to each column object matches that column's place in the constructor call.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.SavedQueryDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.SAVED_QUERY.
 */
public class SavedQueryTableDef extends FlexDBTable<SavedQueryDBRow>
{
    /**
     * Built eagerly when the class loads, and the constructor is private, so every caller of
     * singleton shares this one definition.
     */
    private static final SavedQueryTableDef sSingleton = new SavedQueryTableDef();

    private SavedQueryTableDef()
    {
        // Each column's first argument is its position, 0 to 9, and must match its place in this
        // list, so inserting a column renumbers the ones after it. The array {0} refers to
        // position 0, SAVED_QUERY_ID. QUERY_DATA is declared as a CLOB but mapped with a string
        // column. VERSION_NUMBER maps to an integer column, while both ids map to long columns.
        super("css.SAVED_QUERY", new int[] {0},
            new FlexLongDBColumn(0, "SAVED_QUERY_ID", Types.NUMERIC, "SavedQueryId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexStringDBColumn(2, "QUERY_TYPE", Types.VARCHAR, "QueryType"),
            new FlexStringDBColumn(3, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(4, "QUERY_DATA", Types.CLOB, "QueryData"),
            new FlexTimestampDBColumn(5, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(6, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(7, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(8, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(9, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static SavedQueryTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new, empty SavedQueryDBRow on each call, so no two rows share state.
     */
    @Override
    public SavedQueryDBRow createRowInstance()
    {
        return new SavedQueryDBRow();
    }

    /**
     * Criteria use the CSS criteria type, bound to this table definition.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
