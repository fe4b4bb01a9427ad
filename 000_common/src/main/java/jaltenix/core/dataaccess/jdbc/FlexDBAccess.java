package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * Base of the DB access classes: works on the transaction given at construction.
 */
public class FlexDBAccess
{
    private final FlexTransaction mTransaction;

    public FlexDBAccess(FlexTransaction pTransaction)
    {
        mTransaction = pTransaction;
    }

    public FlexTransaction getTransaction()
    {
        return mTransaction;
    }

    /**
     * The internal id of the current user, or null when there is none.
     */
    public static Long getCurrentUserId()
    {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        return profile == null ? null : profile.getUserInternalId();
    }

    protected Timestamp getCurrentTimestamp()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * The rows of pTable whose attribute pAttributeIndex is one of pValues.
     */
    protected <R extends FlexDBRow<R, ?>> List<R> getINRows(FlexDBTable<R> pTable, int pAttributeIndex, Collection<?> pValues)
        throws SQLException
    {
        FlexDBQueryCriteria criteria = pTable.createQueryCriteria();
        criteria.andIN(pAttributeIndex, pValues);
        return pTable.selectAll(mTransaction, criteria);
    }
}
