/*
 * Base class for the security service APIs. Subclasses open a FlexCoreSecurityServicesTransaction
 * through initiateTransaction, run database access objects on it, and pass failures through
 * handleException, which lets user-locked errors through unchanged. It also provides the user read
 * and update access checks and a lookup from user name to internal id.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.api.FlexAPI;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.ff.common.core.context.FlexContext;

import java.sql.SQLException;
import java.util.Objects;

/**
 * API class for FlexCoreSecurityServices service.
 *
 */
public class FlexCoreSecurityServicesAPI extends FlexAPI {

    protected FlexCoreSecurityServicesAPI() {
    }


    /** {@inheritDoc} */
    @Override
    protected FlexCoreSecurityServicesTransaction initiateTransaction(String pMethodName) {
        // getClass() gives the runtime subclass, so a FlexServerRegistryAPI call is tagged with
        // that class name and the given method name.
        return new FlexCoreSecurityServicesTransaction(getClass().getName(), pMethodName, mIdentity);
    }

    @Override
    protected RuntimeException handleException(Exception pCause) {
        // A user-locked cause is thrown here rather than returned, so a caller's "throw
        // handleException(e)" never wraps it. Every other cause is returned by the parent for the
        // caller to throw.
        if (pCause instanceof FlexUserLockedException) {
            throw (FlexUserLockedException) pCause;
        }
        return super.handleException(pCause);
    }

    protected void checkUserUpdateAccess(Long userId)
    {
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        // The check is skipped only when a user acts on their own record outside internal
        // execution. For example, with current id 5, a target of 5 skips the check, while a target
        // of 7, or any target during internal execution, calls checkCreateUpdateAccess. A null
        // target against a non-null current id counts as another user.
        if(FlexCoreContext.singleton().isInternalExecution()
                || !Objects.equals(userId, currentUserId))
        {
            FlexAccessChecker
                    .checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
        }
    }

    protected void checkUserReadAccess(Long userId)
    {
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        // Same rule as the update check, but it requires read access.
        if(FlexCoreContext.singleton().isInternalExecution()
                || !Objects.equals(userId, currentUserId))
        {
            FlexAccessChecker
                    .checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
        }
    }

    protected long getUserIdFromName(String pUsername, FlexTransaction transaction)
    {
        Long userId = null;
        try {
            userId = new UserDBAccess(transaction).getUserIdByUserName(pUsername);
        } catch (SQLException pE) {
            throw handleException(pE);
        }

        // A null id means no user has that name. The result is returned as a primitive long, so it
        // can never be null.
        if(userId == null)
        {
            throw new FlexRowNotFoundException(pUsername, "User");
        }

        return userId;
    }
}
