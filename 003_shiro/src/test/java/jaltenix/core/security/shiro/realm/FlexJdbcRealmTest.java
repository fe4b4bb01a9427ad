/*
 * Integration tests of FlexJdbcRealm against a PostgreSQL database named by the flex.jdbc.url,
 * flex.jdbc.user and flex.jdbc.password system properties. setUp runs once before all tests: it
 * loads the schema script, installs a settings provider and configures one shared realm, so both
 * tests depend on that state. Each test creates its own uniquely named user. login records every
 * attempt through the security services, whether it succeeds or throws, and the lockout test
 * counts those records.
 */
package jaltenix.core.security.shiro.realm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Set;

import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

class FlexJdbcRealmTest
{
    private static final String PASSWORD = "Right#Pass9";
    private static FlexJdbcRealm sRealm;

    @BeforeAll
    static void setUp() throws Exception
    {
        // The schema script is read as a classpath resource and sent as a single statement string.
        try (InputStream in = FlexJdbcRealmTest.class.getResourceAsStream("/jaltenix/core/security/sql/ff-schema.sql");
             Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Settings provider for the tests; the lockout threshold and the application owner are the
        // values these tests touch.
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
            // Three failed attempts lock an account, which the lockout test relies on.
            public int getFailedLoginAttemptsBeforeAccountLock() { return 3; }
            public Integer getUserAutoUnlockDuration() { return null; }
            public Integer getUserInactivationDays() { return null; }
        });
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(System.getProperty("flex.jdbc.url"));
        dataSource.setUser(System.getProperty("flex.jdbc.user"));
        dataSource.setPassword(System.getProperty("flex.jdbc.password"));
        sRealm = new FlexJdbcRealm();
        // fdRealm is also the realm name under which login records attempts.
        sRealm.setName("fdRealm");
        sRealm.setDataSource(dataSource);
        sRealm.setCredentialsMatcher(new PasswordMatcher());
        // Only active, local, non-internal users match, with the user name compared
        // case-insensitively. The selected password is checked by the PasswordMatcher set above.
        sRealm.setAuthenticationQuery("SELECT PASSWORD FROM ff.FLX_USER WHERE UPPER(USER_NAME) = UPPER(?) AND IS_ACTIVE = 'Y' AND LOCAL_USER='Y' AND INTERNAL = 'N'");
    }

    private static FlxUserDBRow createUser(String pPrefix) throws Exception
    {
        try (FlexTransaction transaction = new FlexTransaction("test", "createUser", null))
        {
            FlxUserDBRow row = FlxUserDBRow.getTableDef().createNewRow(transaction);
            // The nanoTime suffix makes each user name distinct, so users left in the database by
            // earlier runs or by the other test don't clash.
            row.setUserName(pPrefix + System.nanoTime());
            row.setLocalUser("Y");
            row.setPassword(PASSWORD);
            row.insert(transaction);
            transaction.commit();
            return row;
        }
    }

    /**
     * Counts rows with REALM_ID 1, the id the test expects for the attempts it records under
     * fdRealm.
     */
    private static int countAttempts(String pUserName) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement ps = connection.prepareStatement(
                 "SELECT COUNT(*) FROM ff.FLX_USER_LOGIN_ATTEMPTS WHERE USER_NAME = ? AND REALM_ID = 1"))
        {
            ps.setString(1, pUserName);
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    private static void login(String pUserName, String pPassword)
    {
        FlxUserLoginAttemptsDataObject attempt = new FlxUserLoginAttemptsDataObject();
        attempt.setUserName(pUserName);
        attempt.setLoginSource(LoginSourceEnum.REST_PW);
        attempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.NONE);
        attempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
        // The attempt starts as FAILED and becomes SUCCESS only once authentication has returned
        // info, so a thrown exception leaves it FAILED.
        attempt.setStatus(LoginStatusEnum.FAILED);
        try
        {
            assertNotNull(sRealm.getAuthenticationInfo(new UsernamePasswordToken(pUserName, pPassword)));
            attempt.setStatus(LoginStatusEnum.SUCCESS);
        }
        finally
        {
            // Recording in finally logs every attempt, including those whose exception then
            // reaches the test.
            FlexCoreSecurityServicesAPIExecutor.singleton().recordLoginAttempt(attempt, "fdRealm");
        }
    }

    @Test
    void rightPasswordPassesWrongFailsAndRepeatedFailuresLock() throws Exception
    {
        String user = createUser("pw").getUserName();
        // Trace with a lock threshold of three: one success, then two failures rejected as wrong
        // credentials. The third failure is reported as a lock, and afterwards even the right
        // password is refused as locked.
        login(user, PASSWORD);
        assertThrows(IncorrectCredentialsException.class, () -> login(user, "wrong"));
        assertThrows(IncorrectCredentialsException.class, () -> login(user, "wrong"));
        assertThrows(FlexUserLockedException.class, () -> login(user, "wrong"));
        assertThrows(FlexUserLockedException.class, () -> login(user, PASSWORD));
        // Each of the five calls recorded an attempt, including the success and the attempts
        // refused as locked.
        assertEquals(5, countAttempts(user));
    }

    @Test
    void apiTokenLogsInAndExpiredTokenDoesNot() throws Exception
    {
        FlxUserDBRow user = createUser("tok");
        // The context's user profile is set to the new user before tokens are created through
        // UserTokenAPI.
        FlexContext.singleton().getUserProfile().setUserName(user.getUserName());
        FlexContext.singleton().getUserProfile().setUserInternalId(user.getUserId());
        FlxUserTokenDataObject valid = new FlxUserTokenDataObject();
        valid.setTokenName("valid");
        String validToken = new UserTokenAPI().createUserToken(valid);
        FlxUserTokenDataObject expired = new FlxUserTokenDataObject();
        expired.setTokenName("expired");
        // The expiry is one minute in the past.
        expired.setTokenExpirationDate(new Timestamp(System.currentTimeMillis() - 60_000L));
        String expiredToken = new UserTokenAPI().createUserToken(expired);

        // The valid token is looked up with a null user name, the expired one by user name. Each
        // row supplies the user name and token hash that a FlexAPIToken needs.
        FlxUserByUserTokenQueryResultRow row = FlexCoreSecurityServicesAPIExecutor.singleton().getUserDetailByToken(null, validToken);
        assertEquals(user.getUserName(), row.getUserName());
        assertNotNull(sRealm.getAuthenticationInfo(new FlexAPIToken(row.getUserName(), row.getTokenHash(), "test")));

        FlxUserByUserTokenQueryResultRow expiredRow =
            FlexCoreSecurityServicesAPIExecutor.singleton().getUserDetailByToken(user.getUserName(), expiredToken);
        // An expired token must be rejected with IncorrectCredentialsException rather than
        // authenticated.
        assertThrows(IncorrectCredentialsException.class,
            () -> sRealm.getAuthenticationInfo(new FlexAPIToken(expiredRow.getUserName(), expiredRow.getTokenHash(), "test")));
    }
}
