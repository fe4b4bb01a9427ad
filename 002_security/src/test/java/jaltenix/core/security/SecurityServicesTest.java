package jaltenix.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.session.UserSessionRevoker;
import jaltenix.core.security.utils.PasswordStrengthUtils;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Set;

import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityServicesTest
{
    /** Runs the shipped DDL and installs settings for tests (lock after pFailedAttempts). */
    public static void setUpDatabaseAndSettings(int pFailedAttempts) throws Exception
    {
        try (InputStream in = SecurityServicesTest.class.getResourceAsStream("/jaltenix/core/security/sql/ff-schema.sql");
             Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        FlexSettingsProviderFactory.setInstance(new IFlexSettingsProvider()
        {
            public boolean isServerBaseURLConfigured() { return true; }
            public String getServerBaseURL() { return "http://localhost:8080"; }
            public String getApplicationContextRoot() { return "css"; }
            public String getNewUserGroup() { return "NOT_FOUND"; }
            public int getSessionInactivityTimeout() { return 1800; }
            public byte[] getRememberMeCookieCipherKey() { return new byte[16]; }
            public boolean isJITUserCreationDisabled() { return true; }
            public String getNewUserURL() { return null; }
            public boolean isSSOEnabled() { return false; }
            public Set<String> getBotUsers() { return Set.of(); }
            public boolean isOutgoingEmailConfigurationValid() { return false; }
            public ApplicationOwnerEnum getApplicationOwner() { return ApplicationOwnerEnum.CSS; }
            public long getCredentialCacheTimeoutInMillis() { return 0; }
            public Integer getExternalGroupSyncTimeoutDays() { return null; }
            public File getServerInstallRoot() { return null; }
            public int getFailedLoginAttemptsBeforeAccountLock() { return pFailedAttempts; }
            public Integer getUserAutoUnlockDuration() { return null; }
            public Integer getUserInactivationDays() { return null; }
        });
    }

    @BeforeAll
    static void setUp() throws Exception
    {
        setUpDatabaseAndSettings(3);
    }

    @Test
    void internalUserIsCreatedOnStartupAndFound() throws Exception
    {
        try (FlexTransaction transaction = new FlexTransaction("test", "internalUser", null))
        {
            UserDBAccess dbAccess = new UserDBAccess(transaction);
            dbAccess.createInternalUserOnStartup();
            transaction.commit();
            FlxUserDBRow row = dbAccess.getUserDBRowByName("FLEX_INTERNAL_USER");
            assertNotNull(row);
            assertEquals("Y", row.getInternal());
            assertEquals(row.getUserId().longValue(), dbAccess.getInternalUserId());
            assertTrue(row.getPassword().startsWith("$shiro"), "password is stored hashed");
            assertEquals(1, row.getFdUserGroupDBRows().size(), "linked to the Administrator group");
        }
    }

    @Test
    void weakAndStrongPasswordsScoreApart()
    {
        int weak = PasswordStrengthUtils.getScore("password1", null);
        int strong = PasswordStrengthUtils.getScore("q7#Vr!2mXz@9LpWd$Kb", null);
        assertTrue(weak <= 1, "weak " + weak);
        assertEquals(4, strong);
    }

    @Test
    void revokeStopsOnlyTheRevokedUsersSessions()
    {
        SimpleSession mine = session(101L);
        SimpleSession other = session(202L);
        UserSessionRevoker.singleton().register(mine);
        UserSessionRevoker.singleton().register(other);
        UserSessionRevoker.singleton().revoke(101L);
        assertNotNull(mine.getStopTimestamp());
        assertNull(other.getStopTimestamp());
        UserSessionRevoker.singleton().removeSession(other);
    }

    private static SimpleSession session(Long pUserId)
    {
        FlexUserProfile profile = new FlexUserProfile();
        profile.setUserInternalId(pUserId);
        SimpleSession session = new SimpleSession();
        session.setAttribute("userProfile", profile);
        return session;
    }
}
