package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * The transaction of one API method call.
 */
public class CSSAPITransaction extends FlexTransaction
{
    public CSSAPITransaction(String pClassName, String pMethodName, Object pIdentity)
    {
        super(pClassName, pMethodName, pIdentity);
    }
}
