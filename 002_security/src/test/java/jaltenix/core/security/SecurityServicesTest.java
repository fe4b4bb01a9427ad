/*
 * Tests the security services against a database built from the shipped schema: creating the
 * internal user, permission decisions from global and object-level rows, reading credential
 * secrets, password scoring and session revocation. setUpDatabaseAndSettings runs the DDL and then
 * installs a fixed settings provider. SecurityGraphsTest reuses it, and it must run before any
 * code reads settings through FlexSettingsProviderFactory. The tests insert rows with fixed ids in
 * the 9100 and 9200 ranges.
 */
package jaltenix.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.credential.cache.CredentialCache;
import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.session.UserSessionRevoker;
import jaltenix.core.security.utils.PasswordStrengthUtils;
import jaltenix.core.services.secret.CredentialTypeEnum;
import jaltenix.core.services.secret.Secret;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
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
            // The whole script goes to one execute call as a single string, on a connection of its
            // own.
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Replaces any provider already installed; the anonymous class captures pFailedAttempts as
        // the lock threshold.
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
            // FlexSecurityManager binds this owner as APPLICATION_OWNER, which is why the
            // permission rows inserted below are written for CSS.
            public ApplicationOwnerEnum getApplicationOwner() { return ApplicationOwnerEnum.CSS; }
            public long getCredentialCacheTimeoutInMillis() { return 0; }
            public Integer getExternalGroupSyncTimeoutDays() { return null; }
            public File getServerInstallRoot() { return null; }
            public int getFailedLoginAttemptsBeforeAccountLock() { return pFailedAttempts; }
            // With null, UserAccountStatus.isLocked never unlocks an account after a time; the
            // account stays locked once the failed attempts reach the threshold.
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
            // getInternalUserId must agree with the id of the row found by name.
            assertEquals(row.getUserId().longValue(), dbAccess.getInternalUserId());
            assertTrue(row.getPassword().startsWith("$shiro"), "password is stored hashed");
            assertEquals(1, row.getFdUserGroupDBRows().size(), "linked to the Administrator group");
        }
    }

    @Test
    void objectLevelPermissionRowsReplaceTheGlobalOnesForTheirObject() throws Exception
    {
        try (FlexTransaction transaction = new FlexTransaction("test", "permissions", null);
             Statement statement = transaction.getConnection().createStatement())
        {
            statement.execute("INSERT INTO ff.FLX_USER (USER_ID, USER_NAME) VALUES (9101, 'perm_user')");
            statement.execute("INSERT INTO ff.FLX_GROUP (GROUP_ID, GROUP_NAME, APPLICATION_OWNER) VALUES (9102, 'Testers', 'CSS')");
            statement.execute("INSERT INTO ff.FLX_USER_GROUP (USER_GROUP_ID, USER_ID, GROUP_ID) VALUES (9103, 9101, 9102)");
            // Group 9102, which holds user 9101, gets global READ on PLAN and UPDATE on object 77.
            // READ on object 77 goes to group 1, which the user is not in.
            statement.execute("INSERT INTO ff.FLX_PERMISSION (APPLICATION_OWNER, OBJECT_TYPE, ACTION_TYPE, OBJECT_ID, GROUP_ID) VALUES"
                + " ('CSS', 'PLAN', 'READ', NULL, 9102), ('CSS', 'PLAN', 'UPDATE', 77, 9102), ('CSS', 'PLAN', 'READ', 77, 1)");
            FlexUserProfile profile = FlexContext.singleton().getUserProfile();
            profile.setUserName("perm_user");
            profile.setUserInternalId(9101L);
            // A Testers role and a name other than flex_internal_user keep isAdministrator false,
            // so the decisions below come from the SQL.
            profile.setRoles(List.of("Testers"));

            // With a null id, fp.OBJECT_ID = NULL is never true and the NOT EXISTS subquery finds
            // no rows, so the global READ row decides.
            assertTrue(FlexSecurityManagerFactory.getInstance().isActionPermitted("PLAN", "READ", null));
            assertTrue(FlexSecurityManagerFactory.getInstance().isActionPermitted("PLAN", "READ", 5L), "global rows");
            // Object 77 has its own rows, so the global READ row is ignored, and the only READ row
            // for 77 belongs to group 1.
            assertFalse(FlexSecurityManagerFactory.getInstance().isActionPermitted("PLAN", "READ", 77L), "object rows");
            // Passes without an exception, because the update check asks for UPDATE on 77 and the
            // object row grants that to group 9102.
            FlexAccessChecker.checkCreateUpdateAccess(new FlexSecurityObjectType("PLAN", "Plan", null), 77L);
            // Create asks for the CREATE action with a null id, and no row grants it, so
            // checkAction throws.
            assertThrows(FlexSecurityViolationException.class,
                () -> FlexAccessChecker.checkCreateAccess(new FlexSecurityObjectType("PLAN", "Plan", null)));
            // The Administrator role makes isAdministrator true, so isActionPermitted returns true
            // without querying, even for object 77.
            profile.setRoles(List.of("Administrator"));
            assertTrue(FlexSecurityManagerFactory.getInstance().isActionPermitted("PLAN", "READ", 77L));
        }
    }

    @Test
    void credentialSecretIsReadAndNamedAfterThePropertyPrefix() throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            // Removes any credential 9201 left by an earlier run, so the insert below does not
            // clash with it.
            statement.execute("DELETE FROM ff.FLX_CREDENTIAL WHERE CREDENTIAL_ID = 9201");
            statement.execute("INSERT INTO ff.FLX_CREDENTIAL (CREDENTIAL_ID, CREDENTIAL_NAME, CREDENTIAL_TYPE) VALUES (9201, 'key9201', 'PRIVATE_KEY')");
            // The values are inserted out of VALUE_ORDER. The expected map holds only if
            // PRIVATE_KEY comes back first, since getSecretValuesMap names the first value EP and
            // each later one EP_ plus its code.
            statement.execute("INSERT INTO ff.FLX_CREDENTIAL_VALUE (CREDENTIAL_ID, VALUE_CODE, VALUE_ORDER, SECRET_VALUE) VALUES"
                + " (9201, 'PASSPHRASE', 2, 'pp'), (9201, 'PRIVATE_KEY', 1, 'key')");
        }
        assertEquals(CredentialTypeEnum.PRIVATE_KEY, CredentialCache.singleton().getCredential(9201L).getCredentialType());
        Secret secret = CredentialCache.singleton().getSecret(9201L);
        assertEquals(Map.of("EP", "key", "EP_PASSPHRASE", "pp"), secret.getSecretValuesMap("EP"));
        // An unknown credential id fails with FlexAPIException code FSEC-30062 rather than
        // returning null.
        FlexAPIException missing = assertThrows(FlexAPIException.class, () -> CredentialCache.singleton().getSecret(9299L));
        assertEquals("FSEC-30062", missing.getCode());
    }

    @Test
    void weakAndStrongPasswordsScoreApart()
    {
        int weak = PasswordStrengthUtils.getScore("password1", null);
        int strong = PasswordStrengthUtils.getScore("q7#Vr!2mXz@9LpWd$Kb", null);
        // The weak password is only bounded, at most 1, while the strong one must score exactly 4.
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
        // Revoking user 101 must set a stop timestamp on that user's session only; user 202's
        // session stays running.
        UserSessionRevoker.singleton().revoke(101L);
        assertNotNull(mine.getStopTimestamp());
        assertNull(other.getStopTimestamp());
        // Unregisters the session that is still running, so the shared revoker singleton does not
        // keep it for later tests.
        UserSessionRevoker.singleton().removeSession(other);
    }

    private static SimpleSession session(Long pUserId)
    {
        FlexUserProfile profile = new FlexUserProfile();
        profile.setUserInternalId(pUserId);
        SimpleSession session = new SimpleSession();
        // Stores a profile holding only the internal user id under the userProfile attribute; the
        // sessions in the revoke test carry nothing else.
        session.setAttribute("userProfile", profile);
        return session;
    }
}
