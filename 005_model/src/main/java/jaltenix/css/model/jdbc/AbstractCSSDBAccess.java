package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * Base of the server's DB access classes that are not tied to one table.
 */
public abstract class AbstractCSSDBAccess extends FlexDBAccess
{
    protected AbstractCSSDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }
}
