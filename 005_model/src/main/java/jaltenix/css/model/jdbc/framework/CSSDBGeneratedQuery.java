package jaltenix.css.model.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

/**
 * Base of the server's generated queries: their criteria are CSSDBQueryCriteria.
 */
public abstract class CSSDBGeneratedQuery<T extends FlexDBQueryResultRow> extends FlexDBGeneratedQuery<T>
{
    /**
     * A new criteria that this query then applies.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        CSSDBQueryCriteria criteria = new CSSDBQueryCriteria(this);
        setQueryCriteria(criteria);
        return criteria;
    }
}
