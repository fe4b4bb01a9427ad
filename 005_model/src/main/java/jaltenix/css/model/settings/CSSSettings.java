package jaltenix.css.model.settings;

import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.MissingResourceException;

/**
 * Process-wide singleton. Each properties object is created on first access and reused afterwards.
 */
public class CSSSettings {

    private static final CSSSettings sSingleton = new CSSSettings();

    public static final String DEFAULT_SERVER_URL = "http://cssserver:8448";
    public static final String DEFAULT_JAVA_8_HOME_DIR = "/usr/lib/jvm/temurin-8-jdk-amd64";

    private FlexProperties mGeneralSettingsProperties = null;
    private FlexProperties mSecuritySettingsProperties = null;


    private CSSSettings() {
    }

    public static CSSSettings singleton() {
        return sSingleton;
    }

    /**
     * Returns the {@link FlexProperties} representation or the general settings for CSS. This is
     * mostly useful for UI configured settings.
     *
     * @return Properties with all non security related settings
     */
    public synchronized FlexProperties getGeneralSettingsProperties() {
        // Synchronized, so concurrent first calls create only one FlexProperties. Every later call
        // returns that same instance.
        if (mGeneralSettingsProperties == null) {
            mGeneralSettingsProperties = new FlexProperties("CSS_GENERAL_SETTINGS", PropertiesLoaderType.DATABASE);
        }
        return mGeneralSettingsProperties;
    }

    /**
     * Returns the {@link FlexProperties} representation or the security related settings for CSS.
     * This is mostly useful for UI configured settings.
     *
     * @return Properties with all security related settings
     */
    public synchronized FlexProperties getSecuritySettingsProperties() {
        if (mSecuritySettingsProperties == null) {
            mSecuritySettingsProperties = new FlexProperties("SECURITY_SETTINGS", PropertiesLoaderType.DATABASE);
        }
        return mSecuritySettingsProperties;
    }

    /**
     * Shortcut method for getting the configured CSS Server base URL as configured, without trimming
     * a trailing slash.
     *
     * @return The CSS Server configured base URL
     */
    public String getServerBaseURL() {
        return getServerBaseURL(false);
    }

    /**
     * Shortcut method for getting the configured CSS Server base URL.
     *
     * @param trimTrailingSlash If true, trim trailing "/" if present
     * @return The CSS Server configured base URL
     */
    public String getServerBaseURL(boolean trimTrailingSlash) {
        String url = getGeneralSettingsProperties().getString("CSS_SERVER_BASE_URL", DEFAULT_SERVER_URL);
        if (trimTrailingSlash && url != null && url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        } else {
            return url;
        }
    }

    public int getSessionInactivityTimeout() {
        // The configured minutes are capped at 120 and converted to seconds. The default 30 gives
        // 1800; 500 gives 7200. There is no lower bound, so 0 or negative values pass through.
        return Math.min(getSecuritySettingsProperties().getInteger("SESSION_INACTIVITY_TIMEOUT", 30), 120) * 60;
    }

    /**
     * Checks the configuration setting and returns the role to be used for newly created users.
     * Defaults to NOT_FOUND when not configured.
     *
     * @return The role name to assign to newly created users
     */
    public String getNewUserRole() {
        return getGeneralSettingsProperties().getString("CSS_NEW_USER_ROLE", "NOT_FOUND");
    }

    /**
     * @return The directory where java 8 is installed.
     */
    public String getJava8HomeDirectory() {
        return getGeneralSettingsProperties().getString("CSS_JAVA_8_HOME_DIR", DEFAULT_JAVA_8_HOME_DIR);
    }

    /**
     * Returns the credential cache timeout in milliseconds.
     */
    public long getCredentialCacheTimeoutInMillis() {
        // The setting holds seconds as a string and is converted to milliseconds. The default
        // "3600" gives 3,600,000. A non-numeric value throws NumberFormatException.
        return Long.parseLong(getSecuritySettingsProperties().getString("CREDENTIAL_CACHE_TIMEOUT", "3600")) * 1000L;
    }

    public Integer getExternalGroupSyncTimeoutDays() {
        return getSecuritySettingsProperties().getInteger("EXTERNAL_GROUP_SYNC_TIMEOUT_DAYS", 0);
    }

    /**
     * Returns a boolean flag on whether JIT user creation is disabled.
     */
    public boolean isJITUserCreationDisabled() {
        String checked = getSecuritySettingsProperties().getString("DISABLE_JIT_USER_CREATION", "false");
        // Only "true", in any letter case, disables creation. Any other value leaves it enabled.
        return Boolean.parseBoolean(checked);
    }

    /**
     * Returns true if the CSS Server base URL is properly configured.
     * E.g. it's not the default or empty.
     *
     * @return True if properly configured, false otherwise
     */
    public boolean isServerBaseURLConfigured() {
        String serverBaseURL = getServerBaseURL();
        // The unchanged default counts as not configured. The comparison uses the untrimmed URL,
        // so the default with a trailing slash added counts as configured.
        return FlexCommonUtils.isNotEmpty(serverBaseURL) && !DEFAULT_SERVER_URL.equals(serverBaseURL);
    }

    /**
     * Returns the number of failed login attempts before an account is locked.
     * If not set, the default value of 5 is used.
     *
     * @return The number of failed login attempts before an account is locked.
     */
    public int getFailedLoginAttemptsBeforeAccountLock() {
        return getSecuritySettingsProperties().getInteger("FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK", 5);
    }

    /**
     * Returns the configured duration before an account is automatically unlocked.
     *
     * @return The auto unlock duration, or null if not configured.
     */
    public Integer getUserAutoUnlockDuration() {
        try {
            // A MissingResourceException from the lookup yields null rather than a default value.
            return getSecuritySettingsProperties().getInteger("USER_AUTO_UNLOCK_DURATION");
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Returns the number of days before a user is inactivated.
     *
     * @return The number of days before a user account is inactivated, or null if not configured.
     */
    public Integer getUserInactivationDays() {
        try {
            // Same rule as the auto unlock duration: a MissingResourceException becomes null.
            return getSecuritySettingsProperties().getInteger("USER_INACTIVATE_DAYS");
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
