package jaltenix.core.security.pojo;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Failed-login state of an account. It is locked once the failed attempts reach the setting
 * FailedLoginAttemptsBeforeAccountLock (0 or less: never), until the auto-unlock minutes (if set)
 * have passed since the last failure.
 */
public class UserAccountStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Integer mFailedAttempts;
    private final Timestamp mLastFailedOn;

    public UserAccountStatus(Integer pFailedAttempts, Timestamp pLastFailedOn)
    {
        mFailedAttempts = pFailedAttempts;
        mLastFailedOn = pLastFailedOn;
    }

    public boolean isLocked()
    {
        int maxAttempts = FlexSettingsProviderFactory.getInstance().getFailedLoginAttemptsBeforeAccountLock();
        if (maxAttempts <= 0 || mFailedAttempts == null || mFailedAttempts < maxAttempts)
        {
            return false;
        }
        Integer unlockMinutes = FlexSettingsProviderFactory.getInstance().getUserAutoUnlockDuration();
        if (unlockMinutes != null && mLastFailedOn != null)
        {
            return System.currentTimeMillis() < mLastFailedOn.getTime() + unlockMinutes * 60_000L;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "UserAccountStatus[attempts=" + mFailedAttempts + ", lastFailedOn=" + mLastFailedOn + "]";
    }
}
