/*
 * Carries a username, token hash and origin into Shiro login, exposing the username as principal
 * and the hash as credentials. The three-argument constructor also flags the current thread as
 * using API-token login.
 */
package jaltenix.core.security.shiro.token;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * Flex API token
 */
public class FlexAPIToken implements AuthenticationToken {

    private static final long serialVersionUID = 2999349033487520851L;
    
    /**
     * Per-thread flag that stays set until clearApiTokenAuth removes it, so later work on the same
     * thread still sees true.
     */
    private static final ThreadLocal<Boolean> API_TOKEN_AUTH = new ThreadLocal<>();

    private String mUsername;
    private String mTokenHash;
    private String mOrigin;

    public FlexAPIToken(String pUsername, String pTokenHash, String pOrigin) {
        mUsername = pUsername;
        mTokenHash = pTokenHash;
        mOrigin = pOrigin;
        API_TOKEN_AUTH.set(Boolean.TRUE);
    }

    /**
     * Leaves every field null and does not set the thread flag.
     */
    public FlexAPIToken() {
    }

    public String getUsername() {
        return mUsername;
    }

    public String getTokenHash() {
        return mTokenHash;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Override
    public Object getPrincipal() {
        return getUsername();
    }

    @Override
    public Object getCredentials() {
        return getTokenHash();
    }

    public static boolean isApiTokenAuth() {
        // An unset flag reads as null, which compares as false.
        return Boolean.TRUE.equals(API_TOKEN_AUTH.get());
    }

    public static void clearApiTokenAuth() {
        API_TOKEN_AUTH.remove();
    }
}
