/*
 * Authenticates users against the JDBC store through Shiro, for both password logins and API
 * tokens. Every authentication first reads the user's failed-login count and last failure time,
 * and refuses a locked account before any credential lookup. Token logins then resolve through
 * FlexAPITokenAuthenticationInfoResolver, while passwords go through JdbcRealm. The credential
 * check updates the failure counter: a wrong or expired password raises it and may lock the
 * account, a correct one resets it, and a valid token records its last access. Authorization
 * reuses JdbcRealm's role lookup keyed by username and, for API token logins with SSO enabled,
 * adds synced external groups.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserLastTokenAccessCache;
import jaltenix.core.security.exceptions.FlexPasswordExpiredException;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.JdbcUtils;

/**
 * FlexJdbcRealm - A Shiro Realm that gets authentication and authorization
 * information in the JDBC Data Store and authenticates provided credentials
 * against these.
 */
public class FlexJdbcRealm extends JdbcRealm {

  private static final String CLZ_NAM = FlexJdbcRealm.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Matches the user name case-insensitively among active local users only, so an inactive or
   * non-local user yields no row and is reported as an unknown account.
   */
  private final static String userFailedLoginsQuery =
                                                      "SELECT LOGIN_FAILED_ATTEMPTS, LAST_LOGIN_FAILED_ON " +
                                                      "FROM ff.FLX_USER " +
                                                      "WHERE UPPER(USER_NAME) = UPPER(?) " +
                                                      "AND IS_ACTIVE = 'Y' AND LOCAL_USER='Y'";

  /**
   * Binds the user name as parameter 1 and the token hash as parameter 2; a row comes back only
   * when both the user and the token are active.
   */
  public final static String tokenAuthenticationQuery =
                                                        "SELECT UT.TOKEN_NAME, UT.TOKEN_EXPIRATION_DATE " +
                                                        "FROM ff.FLX_USER_TOKEN UT, ff.FLX_USER USR " +
                                                        "WHERE UT.USER_ID = USR.USER_ID AND UPPER(USER_NAME) = UPPER(?) " +
                                                        "AND USR.IS_ACTIVE = 'Y' AND UT.TOKEN_HASH = ? AND UT.IS_ACTIVE = 'Y'";

  /**
   * (non-Javadoc)
   *
   * @see org.apache.shiro.realm.AuthenticatingRealm#doGetAuthenticationInfo(org.apache.shiro.authc.AuthenticationToken)
   */
  @Override
  protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken pToken) throws AuthenticationException {
    final String methodName = "doGetAuthenticationInfo";
    LOG.logFinerEntering(methodName, new Object[] { pToken });

    AuthenticationInfo authInfo = null;

    try {
      // The lock check runs before the credential lookup for both token kinds, so a locked account
      // is refused without its password or token being examined. It also throws
      // UnknownAccountException for users outside the active local set, even on the token path.
      if (isAccountLocked(pToken)) {
        throw new FlexUserLockedException(pToken.getPrincipal().toString());
      }

      if (pToken instanceof FlexAPIToken) {
        authInfo = doGetFlexAPITokenAuthenticationInfo(pToken);
      } else {
        // Password tokens take JdbcRealm's path, which loads the stored credentials; Shiro then
        // passes the result to assertCredentialsMatch below.
        authInfo = super.doGetAuthenticationInfo(pToken);
      }
    } catch (AuthenticationException ae) {
      // Every authentication failure, including a locked or unknown account, is logged here and
      // rethrown unchanged.
      LOG.logWarning(methodName, "Authentication failed in Local realm for " + pToken + " - " + ae);
      throw ae;
    }

    LOG.logFinerExiting(methodName, authInfo);
    return authInfo;
  }

	/*
	 * (non-Javadoc)
	 *
	 * @see org.apache.shiro.realm.AuthorizingRealm#doGetAuthorizationInfo(org.apache.shiro.subject.PrincipalCollection)
	 */
  @Override
  protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection pPrincipals) {
    final String methodName = "doGetAuthorizationInfo";
    LOG.logFinerEntering(methodName, new Object[] { pPrincipals });

    // JdbcRealm resolves the principal through the getAvailablePrincipal override below, so roles
    // are looked up by username.
    AuthorizationInfo authorizationInfo = super.doGetAuthorizationInfo(pPrincipals);

    if (authorizationInfo != null) {

      LOG.logInfo(methodName, "Flex groups {0} from [Local] realm", new Object[] { authorizationInfo.getRoles() });

      // The username also feeds the external group lookup, which runs only when API token
      // authentication and SSO are both in effect; those group names are appended directly into
      // the role set JdbcRealm returned rather than into a copy.
      String username = (String) getAvailablePrincipal(pPrincipals);

      // if API TOKEN auth and SSO enabled
      if (FlexAPIToken.isApiTokenAuth() && (FlexSettingsProviderFactory.getInstance().isSSOEnabled())) {
        /*
         * Append to the Subject's available groups the valid ext sync groups
         */
        
        List<String> extGroups = FlexCoreSecurityServicesAPIExecutor.singleton().getValidSyncedExtGroupNames(username);
        //adding valid groups to existing groupNames from local realm
        authorizationInfo.getRoles().addAll(extGroups);
        LOG.logInfo(methodName, "Flex groups {0} from [Local] realm after adding Synced Ext Groups.", new Object[] { authorizationInfo.getRoles()});

      }
    }

    LOG.logFinerExiting(methodName, authorizationInfo);
    return authorizationInfo;
  }

  /*
	 * (non-Javadoc)
	 *
	 * @see org.apache.shiro.realm.AuthorizingRealm#getAuthorizationInfo(org.apache.shiro.subject.PrincipalCollection)
	 */
  @Override
  public AuthorizationInfo getAuthorizationInfo(PrincipalCollection pPrincipals) {
    // Delegates unchanged, so Shiro's authorization caching, when configured, still applies before
    // doGetAuthorizationInfo is reached.
    return super.getAuthorizationInfo(pPrincipals);
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " - (Local)";
  }

  @Override
  protected Object getAvailablePrincipal(PrincipalCollection principals) {
    // Returns the username extracted by FlexShiroSubjectUtils instead of Shiro's first available
    // principal, so role queries and external group lookups both receive a plain user name.
    final String methodName = "getAvailablePrincipal";
    LOG.logFinerEntering(methodName, new Object[] { principals });
    // I need this method to return the username only
    Object primary = FlexShiroSubjectUtils.getUserName(principals);
    LOG.logFinerExiting(methodName, primary);
    return primary;
  }

  @Override
  protected Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo) {
    // A new resolver is built on every call and is given this realm.
    return (new FlexShiroRealmPermissionResolver()).getPermissions(pAuthorizationInfo, this);
  }

  private FlexAPITokenAuthenticationInfo doGetFlexAPITokenAuthenticationInfo(AuthenticationToken pToken) {
    // Passes the realm's own data source and name, so the token info returned is attributed to
    // this realm.
    return new FlexAPITokenAuthenticationInfoResolver(dataSource, getName()).getFlexAPITokenAuthenticationInfo(pToken);
  }

  @Override
  protected void assertCredentialsMatch(AuthenticationToken pToken, AuthenticationInfo pInfo) throws AuthenticationException {
    final String methodName = "assertCredentialsMatch";
    LOG.logFinerEntering(methodName);

    // Token logins skip the password matcher: the checks here are expiry and the last-access
    // update, so beyond expiry a token's validity depends on the info resolver having found it.
    if (pInfo instanceof FlexAPITokenAuthenticationInfo) {
      FlexAPITokenAuthenticationInfo apiTokenInfo = (FlexAPITokenAuthenticationInfo) pInfo;
      FlexAPIToken apiToken = (FlexAPIToken) pToken;

      String userName = apiToken.getUsername();
      String tokenName = apiTokenInfo.getTokenName();
      // A null expiry means the token never expires; otherwise a copy of the expiry is compared
      // with the current time. Example: a token that expired yesterday fails with
      // IncorrectCredentialsException, and the failed-login counter is untouched because counting
      // happens only in the password branch.
      Date expiryDate = apiTokenInfo.getTokenExpiry() != null ? new Date(apiTokenInfo.getTokenExpiry().getTime()) : null;

      if (expiryDate != null && FlexDateTimeUtils.inPast(expiryDate)) {
        String msg = "Token [" + tokenName + "] for user [" + userName + "] has expired.";
        throw new IncorrectCredentialsException(msg);
      }

      LOG.logFiner(methodName, "Authenticating using {0} token for user {1}", new Object[] { tokenName, userName });

      // if no user last token access so far update the value for current token.
      if (!UserLastTokenAccessCache.singleton().isUpdatedTokenLastAccessedOn(apiToken.getTokenHash())) {
        // The cache check stops the database update from running again for a token hash the cache
        // already marks as updated.
        FlexCoreSecurityServicesAPIExecutor.singleton().updateLastAccessedOnTimeAndOrigin(pToken.getPrincipal().toString(), apiToken.getOrigin(), apiToken.getTokenHash());
      }
    } else {
      try {
        // Expiry is checked only after the password matches, so a wrong password is reported as
        // incorrect rather than expired.
        super.assertCredentialsMatch(pToken, pInfo);
        // if password has expired, we handle it as any other authentication error
        if (isPasswordExpired(pInfo)) {
          // Thrown inside the try, so the catch below counts it as a failed attempt like a wrong
          // password, and the reset that follows is skipped.
          throw new FlexPasswordExpiredException(pInfo.getPrincipals().getPrimaryPrincipal());
        }
        // but if the credentials do match we reset the login fail attempts to 0
        FlexCoreSecurityServicesAPIExecutor.singleton().resetFailAttemptsAndLastFailedLoginTime(pToken.getPrincipal().toString());
      } catch (AuthenticationException ae) {
        // we handle the case when the user provided a wrong password
        // or when password has expired and new password is required

        // what we do is increase the total failed logins for the user provided -
        // if the max total failed logins is controlled and reached, this method
        // handles the account locking
        if (ae instanceof IncorrectCredentialsException || ae instanceof FlexPasswordExpiredException) {
          // Only wrong and expired passwords are counted; other authentication errors pass through
          // without touching the counter. Example: once the counter reaches the lock threshold,
          // the returned status reports locked and the caller gets FlexUserLockedException instead
          // of the original error.
          String userName = pToken.getPrincipal().toString();

          UserAccountStatus usrAccStatus = FlexCoreSecurityServicesAPIExecutor.singleton()
              .increaseFailAttemptsAndReturnTotalFailedAttempts(userName);

          if (usrAccStatus.isLocked()) {
            throw new FlexUserLockedException(userName);
          }
        }
        throw ae;
      }
    }

    LOG.logFinerExiting(methodName);
  }

  @Override
  public boolean supports(AuthenticationToken pToken) {
    // A null token is never supported; any FlexAPIToken is accepted, and other tokens are accepted
    // when JdbcRealm accepts their class.
    return (pToken != null) && ((pToken instanceof FlexAPIToken) || super.supports(pToken));
  }

  /**
   * Gets user details for failed login attempt
   *
   * @param pUserName
   * @return User CDO
   */
  private FlxUserDataObject getUserWithFailedLoginDetails(String pUserName) {
    final String methodName = "getUserWithFailedLoginDetails";
    LOG.logFinerEntering(methodName, new Object[] { pUserName });
    // Filled only from the first row; if several rows match case-insensitively, later ones are
    // ignored.
    FlxUserDataObject user = new FlxUserDataObject();
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Only the SQLException is caught. UnknownAccountException propagates to the caller, while a
    // database error is logged and rethrown as an AuthenticationException.
    try (Connection conn = dataSource.getConnection()) {
      ps = conn.prepareStatement(userFailedLoginsQuery);
      ps.setString(1, pUserName);

      rs = ps.executeQuery();

      if (rs.next()) {
        Integer attempts = FlexIntegerDBColumn.getIntegerValueOfNumeric(rs, 1);
        Timestamp lastLoginFailedOn = rs.getTimestamp(2);

        user.setLoginFailedAttempts(attempts);
        user.setLastLoginFailedOn(lastLoginFailedOn);
      } else {
        throw new UnknownAccountException("No account found for user [" + pUserName + "]");
      }

    } catch (SQLException e) {
      LOG.logWarning(methodName, "Failed to retrieve user details in Local realm for " + pUserName + " - " + e, e);
      throw new AuthenticationException("Failed to retrieve user details for user [" + pUserName + "]", e);
    } finally {
      // The try-with-resources closes the connection, while the result set and statement are
      // closed here, after the connection block has ended.
      JdbcUtils.closeResultSet(rs);
      JdbcUtils.closeStatement(ps);
    }
    LOG.logFinerExiting(methodName, user);
    return user;
  }

  /**
   * Returns true if the user account is locked.
   *
   * @param pToken
   */
  private boolean isAccountLocked(AuthenticationToken pToken) {
    final String methodName = "isAccountLocked";
    LOG.logFinerEntering(methodName, new Object[] { pToken });
    boolean locked = false;

    String userName = null;

    if (pToken instanceof FlexAPIToken) {
      userName = ((FlexAPIToken) pToken).getUsername();
    } else {
      // Any token that is not a FlexAPIToken is cast to UsernamePasswordToken, which is
      // JdbcRealm's default token class.
      userName = ((UsernamePasswordToken) pToken).getUsername();
    }

    FlxUserDataObject user = getUserWithFailedLoginDetails(userName);
    // UserAccountStatus decides the lock from the stored failure count and last failure time, the
    // same two columns the credential check raises and resets.
    locked = (new UserAccountStatus(user.getLoginFailedAttempts(), user.getLastLoginFailedOn())).isLocked();

    LOG.logFinerExiting(methodName, locked);
    return locked;
  }

  private boolean isPasswordExpired(AuthenticationInfo pAuthInfo) {
    String methodName = "isPasswordExpired";
    boolean passwordExpired = false;

    // Missing info or principals count as not expired, so the caller then resets the failure
    // counter as it would for a valid login.
    if (pAuthInfo == null || pAuthInfo.getPrincipals() == null) {
      LOG.logWarning("isPasswordExpired", "Received nullish authInfo checking for expired password");
      return false;
    }
    Object primaryPrincipal = pAuthInfo.getPrincipals().getPrimaryPrincipal();
    // Only a String principal is checked for password expiry; any other type is logged and treated
    // as not expired.
    if (primaryPrincipal instanceof String) {
      String userName = (String) primaryPrincipal;
      passwordExpired = new UserAPI().isUserPasswordExpired(userName);
    } else {
      LOG.logWarning("isPasswordExpired", "Received unknown primary principal type in password check: {0} - {1}",
          new Object[] { primaryPrincipal, primaryPrincipal != null ? primaryPrincipal.getClass().getName() : null});
    }
    return passwordExpired;
  }
}
