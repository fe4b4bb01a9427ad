/*
 * Gives the security services APIs their own FlexTransaction type; it adds nothing and passes
 * class name, method name and identity straight to the parent constructor.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * Transaction of the security services APIs.
 */
public class FlexCoreSecurityServicesTransaction extends FlexTransaction
{
    public FlexCoreSecurityServicesTransaction(String pClassName, String pMethodName, Object pIdentity)
    {
        super(pClassName, pMethodName, pIdentity);
    }
}
