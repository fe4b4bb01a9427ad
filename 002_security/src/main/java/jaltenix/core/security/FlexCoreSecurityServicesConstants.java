/*
 * Shared constants for the security services: sequence names, the internal user name, masking of
 * encrypted values, realm classes and names, single sign-on descriptions, lockout message
 * templates, two-factor defaults and the security object types. FlexCoreSecurityServicesAPI passes
 * SECURITY_OBJECT_TYPE_USER to its access checks.
 */
package jaltenix.core.security;

import jaltenix.core.security.twofactorauth.qr.HashingAlgorithm;
import jaltenix.core.services.security.FlexSecurityObjectType;

import java.util.regex.Pattern;

public class FlexCoreSecurityServicesConstants {


    public static final String CONFIGURATION_SEQ_NAME = "CONFIGURATION_SEQ";
    public static final String PW_RESET_TOKEN_SEQ_NAME = "PW_RESET_TOKEN_SEQ_NAME";

    public static final String FLEX_INTERNAL_USER_NAME = "flex_internal_user";
    public static final String CONTEXT_USER_NAME = "CONTEXT_USER_NAME";

    /**
     * Matches a whole value made only of asterisks, one or more. "******"
     * (ENCRYPTED_DISPLAY_VALUE) matches. An empty string does not match, and neither does "a**".
     */
    public static final Pattern ENCRYPTED_MASK_PATTERN = Pattern.compile("^\\*+$");
    public static final String ENCRYPTED_DISPLAY_VALUE = "******";

    /**
     * Realm classes are named as fully qualified strings, so a package or class rename needs these
     * strings changed by hand.
     */
    public static final String LDAP_SHIRO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexLDAPRealm";
    public static final String JDBC_SHIRO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexJdbcRealm";
    public static final String SSO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexSSORealm";

    public static final String JDBC_REALM_NAME = "fdRealm";

    public static final String SSO_REALM_NAME = "fdSSO";
    public static final String SSO_REALM_DESCRIPTION = "FlexDeploy single sign-on realm";
    public static final String SSO_AZURE_OPEN_ID_CONFIG_DESCRIPTION = "Azure OpenID Connect single sign-on realm";
    public static final String SSO_AZURE_SAML_CONFIG_DESCRIPTION = "Azure SAML 2.0 single sign-on realm";
    public static final String SSO_OKTA_OPEN_ID_CONFIG_DESCRIPTION = "Okta OpenID Connect single sign-on realm";
    public static final String SSO_OKTA_SAML_CONFIG_DESCRIPTION = "Okta SAML 2.0 single sign-on realm";
    public static final String SSO_SAML_CONFIG_DESCRIPTION = "SAML 2.0 single sign-on realm";
    public static final String SSO_OPEN_ID_CONFIG_DESCRIPTION = "OpenID Connect single sign-on realm";

    /**
     * Fixed marker text that delimits single sign-on realm configuration.
     */
    public static final String SSO_REALM_CONFIG_DELIMITER = "#####SSO_REALM_START#####";

    /**
     * Format template with one %d, the failed attempt count. The second template takes the count
     * first and then the minutes, e.g. (5, 15) gives "...due to 5 failed attempts. Try again in 15
     * minutes...".
     */
    public static final String USER_LOCKED_ERROR_MESSAGE = "Your account has been locked due to %d failed attempts. Please contact your FlexDeploy Administrator to unlock.";
    public static final String USER_LOCKED_WITH_UNLOCK_DURATION_ERROR_MESSAGE = "Your account has been locked due to %d failed attempts. Try again in %d minutes or contact your FlexDeploy Administrator to unlock.";

    /**
     * The unit is minutes, and the field is a long rather than an int.
     */
    public static final long DEFAULT_TWO_FACTOR_AUTH_REMEMBER_DEVICE_MINUTES = 43200; //30 days
    public static final int DEFAULT_TWO_FACTOR_AUTH_DIGITS = 6;
    public static final int DEFAULT_TWO_FACTOR_AUTH_PERIOD = 30;
    public static final HashingAlgorithm DEFAULT_TWO_FACTOR_AUTH_HASHING_ALGORITHM  = HashingAlgorithm.SHA1;

    // Supported object types for this service
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_USER = new FlexSecurityObjectType("USER", "User", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_GROUP = new FlexSecurityObjectType("GROUP", "Group", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_REALM = new FlexSecurityObjectType("REALM", "Realm", "");
    /**
     * Each object type is built from a code, a display label and an empty third argument.
     */
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_LOGIN_ATTEMPTS = new FlexSecurityObjectType("LOGIN_ATTEMPTS", "Login Attempts", "");
}
