package jaltenix.core.services.settings;

import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.io.File;
import java.util.Set;

/**
 * The settings an application hands to the shared security services.
 */
public interface IFlexSettingsProvider
{
    boolean isServerBaseURLConfigured();

    String getServerBaseURL();

    String getApplicationContextRoot();

    String getNewUserGroup();

    /**
     * In seconds.
     */
    int getSessionInactivityTimeout();

    byte[] getRememberMeCookieCipherKey();

    boolean isJITUserCreationDisabled();

    String getNewUserURL();

    boolean isSSOEnabled();

    Set<String> getBotUsers();

    boolean isOutgoingEmailConfigurationValid();

    ApplicationOwnerEnum getApplicationOwner();

    long getCredentialCacheTimeoutInMillis();

    Integer getExternalGroupSyncTimeoutDays();

    File getServerInstallRoot();

    int getFailedLoginAttemptsBeforeAccountLock();

    /**
     * Minutes after which a locked account unlocks itself; null never.
     */
    Integer getUserAutoUnlockDuration();

    Integer getUserInactivationDays();
}
