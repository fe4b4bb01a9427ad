package jaltenix.core.security.cache;

import jaltenix.core.security.session.UserSessionRevoker;

/**
 * Revokes user sessions locally and on the other registered servers.
 */
public class SharedUserSessionRevoke {

    private static final SharedUserSessionRevoke sSingleton = new SharedUserSessionRevoke();

    /**
     * Constructor.
     */
    private SharedUserSessionRevoke() {
        /* empty constructor */
    }

    /**
     * Returns the singleton object for this class.
     *
     * @return the singleton object for this class.
     */
    public static SharedUserSessionRevoke singleton() {
        return sSingleton;
    }

    @SuppressWarnings("unused")
	public void revokeUserById(final Long pUserId) {
        // Revokes locally before calling the other servers. Remote failures are only logged, and a
        // null id is sent as "null" in the path.
        UserSessionRevoker.singleton().revoke(pUserId);
        ServerRegistryUtil.makeRemoteCall("/core/session/user/id/" + pUserId);
    }
}
