/*
 * Supplies the CSS application's settings to the shared framework through IFlexSettingsProvider,
 * as a single shared instance. Most methods forward to the CSSSettings or CSSServer singletons,
 * and several return fixed values. One method reads, or on first use creates, a remember-me cookie
 * cipher key kept in a hidden file beside the plugins directory.
 */
package jaltenix.css.model.settings;

import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.shiro.lang.codec.Base64;

public class CSSSettingsProvider implements IFlexSettingsProvider {
    private static final CSSSettingsProvider sSingleton = new CSSSettingsProvider();

    private CSSSettingsProvider() {
    }

    public static CSSSettingsProvider singleton() {
        return sSingleton;
    }

    @Override
    public boolean isServerBaseURLConfigured() {
        return CSSSettings.singleton().isServerBaseURLConfigured();
    }

    @Override
    public String getServerBaseURL() {
        // Passing true trims one trailing slash, so "abc/" becomes "abc" and "abc//" becomes
        // "abc/".
        return CSSSettings.singleton().getServerBaseURL(true);
    }

    @Override
    public String getApplicationContextRoot() {
        return "css";
    }

    @Override
    public String getNewUserGroup() {
        // The interface asks for a group, but the value is the CSS_NEW_USER_ROLE setting, which is
        // "NOT_FOUND" when unset.
        return CSSSettings.singleton().getNewUserRole();
    }

    @Override
    public int getSessionInactivityTimeout() {
        // The result is in seconds: configured minutes capped at 120, times 60. For example, 30
        // gives 1800 and 200 gives 7200.
        return CSSSettings.singleton().getSessionInactivityTimeout();
    }

    @Override
    public byte[] getRememberMeCookieCipherKey() {
        // The key file is ".rememberme" in the parent of the plugins install directory. mkdirs
        // makes sure that directory exists so the later write can create the file.
        File pluginsDir = CSSServer.singleton().getPluginsInstallRootDirectory();
        File applicationsDir = pluginsDir.getParentFile();
        applicationsDir.mkdirs();
        File rememberMeFile = new File(applicationsDir, ".rememberme");
        byte[] cipherKey = null;

        // An existing file is reused: its first line is Base64-decoded, so the same key survives
        // restarts and earlier cookies stay readable.
        if (rememberMeFile.exists()) {
            List<String> data = FlexFileUtils.read(rememberMeFile);
            String encodedKey = data.get(0);
            cipherKey = Base64.decode(encodedKey);
        } else {
            // Sixteen random bytes from SecureRandom, stored as one Base64 line so the read branch
            // finds the key at index 0.
            byte[] key = new byte[16];
            (new SecureRandom()).nextBytes(key);
            cipherKey = key;
            String encodedKey = Base64.encodeToString(key);
            List<String> data = new ArrayList<String>();
            data.add(encodedKey);
            FlexFileUtils.write(rememberMeFile, data);
        }

        return cipherKey;
    }

    @Override
    public boolean isJITUserCreationDisabled() {
        return CSSSettings.singleton().isJITUserCreationDisabled();
    }

    @Override
    public String getNewUserURL() {
        return "/css/next/#/new-user";
    }

    @Override
    public boolean isSSOEnabled() {
        return CSSServer.singleton().isSSOEnabled();
    }

    @Override
    public Set<String> getBotUsers() {
        return Set.of(); // None in this case.
    }

    @Override
    public boolean isOutgoingEmailConfigurationValid() {
        // Always false, whatever the configuration.
        return false;
    }

    @Override
    public ApplicationOwnerEnum getApplicationOwner() {
        return ApplicationOwnerEnum.CSS;
    }

    @Override
    public long getCredentialCacheTimeoutInMillis() {
        return CSSSettings.singleton().getCredentialCacheTimeoutInMillis();
    }

    @Override
    public Integer getExternalGroupSyncTimeoutDays() {
        return CSSSettings.singleton().getExternalGroupSyncTimeoutDays();
    }

    @Override
    public File getServerInstallRoot() {
        return CSSServer.singleton().getApplicationRootDirectory();
    }

    @Override
    public int getFailedLoginAttemptsBeforeAccountLock() {
        return CSSSettings.singleton().getFailedLoginAttemptsBeforeAccountLock();
    }

    @Override
    public Integer getUserAutoUnlockDuration() {
        return CSSSettings.singleton().getUserAutoUnlockDuration();
    }

    @Override
    public Integer getUserInactivationDays() {
        return CSSSettings.singleton().getUserInactivationDays();
    }
}
