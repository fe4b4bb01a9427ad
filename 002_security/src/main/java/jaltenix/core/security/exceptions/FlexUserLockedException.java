/*
 * Reports a locked account with a message built from the current lock settings.
 */
package jaltenix.core.security.exceptions;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import org.apache.shiro.authc.LockedAccountException;

/**
 * The account is locked after too many failed logins.
 */
public class FlexUserLockedException extends LockedAccountException
{
    private static final long serialVersionUID = 1L;

    public FlexUserLockedException(String pUserName)
    {
        // The message is built from settings at construction time; pUserName is not part of it.
        super(message());
    }

    private static String message()
    {
        // With no auto-unlock duration the message gets only the attempt count, e.g. 5; with one,
        // e.g. 30 minutes, both 5 and 30 are formatted in.
        int attempts = FlexSettingsProviderFactory.getInstance().getFailedLoginAttemptsBeforeAccountLock();
        Integer unlockMinutes = FlexSettingsProviderFactory.getInstance().getUserAutoUnlockDuration();
        return unlockMinutes == null
            ? String.format(FlexCoreSecurityServicesConstants.USER_LOCKED_ERROR_MESSAGE, attempts)
            : String.format(FlexCoreSecurityServicesConstants.USER_LOCKED_WITH_UNLOCK_DURATION_ERROR_MESSAGE, attempts, unlockMinutes);
    }
}
