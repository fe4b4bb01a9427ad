/*
 * Keeps one process-wide set of sessions so that every session of a user can be ended in one call.
 * Callers add sessions through register and drop them through removeSession. revoke scans the set,
 * stops each session whose stored profile carries the given internal user id, and removes it. The
 * set is a concurrent key set, so these calls may run from several threads without outside
 * locking.
 */
package jaltenix.core.security.session;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.session.Session;

public final class UserSessionRevoker {

  private static final String     CLZ_NAM               = UserSessionRevoker.class.getName();
  private static final FlexLogger LOG                   = FlexLogger.getLogger(CLZ_NAM);

  private static final UserSessionRevoker INSTANCE = new UserSessionRevoker();

  /**
   * Concurrent set view backed by a ConcurrentHashMap; registering the same session twice keeps a
   * single entry.
   */
  private final Collection<Session> mSessions = ConcurrentHashMap.newKeySet();

  private UserSessionRevoker() {}

  public static UserSessionRevoker singleton() {
    return (INSTANCE);
  }

  private String normalize(String pUserName) {
    return (pUserName == null) ? null : pUserName.toLowerCase(Locale.ROOT);
  }

  public void register(Session pSession) {
    if (pSession == null) {
      return;
    }
    mSessions.add(pSession);
  }

  public void revoke(Long pUserId) {
    if (pUserId == null) {
      return;
    }

    // removeIf drops null entries and matched sessions, while sessions whose userProfile attribute
    // is missing or of another type stay in the set.
    mSessions.removeIf(s -> {
      if (s == null) {
        return true;
      }
      Object val = s.getAttribute("userProfile");
      if (val instanceof FlexUserProfile profile) {
        Long sessionUserId = profile.getUserInternalId();
        if (pUserId.equals(sessionUserId)) {
          // A failure to stop is only logged; the session is still removed from the set.
          try {
            s.stop();
          } catch (Exception ex) {
            LOG.logInfo("revoke", ex, "Error stopping session.");
          }
          return true;
        }
      }
      return false;
    });
  }

  public void removeSession(Session pSession) {
    if (pSession != null) {
      mSessions.remove(pSession);
    }
  }

}
