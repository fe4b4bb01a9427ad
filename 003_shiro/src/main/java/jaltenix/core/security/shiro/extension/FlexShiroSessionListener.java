/*
 * Hooks Shiro session lifecycle events: each new session is registered with the UserSessionRevoker
 * singleton and given an inactivity timeout from the settings provider, converted from seconds to
 * milliseconds. Stopped or expired sessions are removed from that same revoker, so each
 * registration in onStart is paired with a removal however the session ends.
 */
package jaltenix.core.security.shiro.extension;

import jaltenix.core.security.session.UserSessionRevoker;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;

/**
 * FlexShiroSessionListener - It keeps track and handles Session lifecycle events.
 */
public class FlexShiroSessionListener implements SessionListener {

  private static final String CLZ_NAM = FlexShiroSessionListener.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);


  /**
   * Constructor.
   */
  public FlexShiroSessionListener() {
    super();
  }

  /**
   * (non-Javadoc)
   * @see org.apache.shiro.session.SessionListener#onStart(org.apache.shiro.session.Session)
   */
  @Override
  public void onStart(Session pSession) {
    final String methodName = "onStart";
    LOG.logFinestEntering(methodName);

    // Register with the UserSessionRevoker.
    UserSessionRevoker.singleton().register(pSession);
    // adjust the session timeout
    int timeout = getSessionInactivityTimeoutMillis();
    LOG.logInfo(methodName, "Session created, adjust timeout to {0} milliseconds.", new Object[] {timeout});
    // Replaces the timeout Shiro's session manager gave the session at creation, so the settings
    // value governs this session rather than the manager's default.
    pSession.setTimeout(timeout);

    LOG.logFinestExiting(methodName);
  }

  /**
   * (non-Javadoc)
   * @see org.apache.shiro.session.SessionListener#onStop(org.apache.shiro.session.Session)
   */
  @Override
  public void onStop(Session pSession) {
    final String methodName = "onStop";
    // Stop and expiry both remove the session, so the revoker drops it whichever way the session
    // ends.
    UserSessionRevoker.singleton().removeSession(pSession);
    LOG.logInfo(methodName, "Session stopped {0}", new Object[] {pSession});
  }

  /**
   * (non-Javadoc)
   * @see org.apache.shiro.session.SessionListener#onExpiration(org.apache.shiro.session.Session)
   */
  @Override
  public void onExpiration(Session pSession) {
    final String methodName = "onExpiration";
    UserSessionRevoker.singleton().removeSession(pSession);
    LOG.logInfo(methodName, "Session expired {0}", new Object[] {pSession});
  }

  private int getSessionInactivityTimeoutMillis() {
    final String methodName = "getSessionInactivityTimeoutMillis";
    // A setting of exactly 0 falls back to 300 seconds; no other value is replaced, so a negative
    // setting passes through and is multiplied like any other.
    int timeout = FlexSettingsProviderFactory.getInstance().getSessionInactivityTimeout();
    if (timeout == 0) {
      LOG.logWarning(methodName, "Session timeout is invalid - default to 300 (5 minutes). This should be corrected in FlexSettingsProvider");
      timeout = 300;
    }
    // shiro interprets the setTimeout param as milliseconds
    timeout = timeout * 1000;
    // Example: a setting of 1800 seconds gives 1800000 ms, and 0 gives 300000 ms; settings above
    // 2147483 seconds exceed int range when multiplied.
    return timeout;
  }
}
