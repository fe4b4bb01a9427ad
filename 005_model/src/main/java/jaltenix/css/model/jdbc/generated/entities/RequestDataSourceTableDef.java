/*
 * Describes the css.REQUEST_DATA_SOURCE table to the JDBC framework as one shared instance holding
 * seven ordered columns. It hands out empty RequestDataSourceDBRow objects and CSSDBQueryCriteria
 * bound to that description.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.REQUEST_DATA_SOURCE.
 */
public class RequestDataSourceTableDef extends FlexDBTable<RequestDataSourceDBRow>
{
    /**
     * Built eagerly when the class initializes; with the private constructor this is the only
     * instance, and singleton() returns it.
     */
    private static final RequestDataSourceTableDef sSingleton = new RequestDataSourceTableDef();

    private RequestDataSourceTableDef()
    {
        // Each column's first argument is its position, 0 to 6, given in the same order as the
        // arguments; the {0} array refers to position 0, REQUEST_DATA_SOURCE_ID. SORT_NUMBER uses
        // the integer column type while the NUMERIC id columns use the long one.
        super("css.REQUEST_DATA_SOURCE", new int[] {0},
            new FlexLongDBColumn(0, "REQUEST_DATA_SOURCE_ID", Types.NUMERIC, "RequestDataSourceId"),
            new FlexLongDBColumn(1, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexStringDBColumn(2, "SOURCE_TYPE", Types.VARCHAR, "SourceType"),
            new FlexLongDBColumn(3, "SOURCE_ID", Types.NUMERIC, "SourceId"),
            new FlexIntegerDBColumn(4, "SORT_NUMBER", Types.NUMERIC, "SortNumber"),
            new FlexTimestampDBColumn(5, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(6, "CREATED_BY", Types.VARCHAR, "CreatedBy"));
    }

    public static RequestDataSourceTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Each call returns a new, separate row object typed for this table.
     */
    @Override
    public RequestDataSourceDBRow createRowInstance()
    {
        return new RequestDataSourceDBRow();
    }

    /**
     * Each call returns a new criteria object tied to this table definition.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
