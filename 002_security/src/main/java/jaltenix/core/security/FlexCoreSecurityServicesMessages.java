/*
 * Error codes for the security services, each a "FSEC-" string rather than message text. The
 * numeric ranges group them: 065xx for users, realms and passwords, 255xx for REST user and group
 * input, 26000–26400 for acting on another user's data, 377xx for two-factor authentication,
 * 41101–41104 for email and password reset, and 41201 for connecting to an application. Code
 * values do not follow declaration order, so search by value rather than by position when adding
 * one.
 */
package jaltenix.core.security;

public class FlexCoreSecurityServicesMessages {

    //non-common exceptions
    public static final String EXC_USER_ALREADY_EXIST = "FSEC-06503";

    /**
     * 06507–06522 cover realm rules: required attributes, valid ids, reordering with every realm,
     * and limits on changing the JDBC and SSO realms.
     */
    public static final String EXC_MISSING_REALM_ATTRIBUTES = "FSEC-06507";

    public static final String EXC_INVALID_USER_SEARCH_FILTER = "FSEC-06510";

    public static final String EXC_USER_NAME_UPDATE_NOT_ALLOWED = "FSEC-06509";

    public static final String EXC_EMAIL_DOES_NOT_MEET_POLICY = "FSEC-06512";

    public static final String EXC_INVALID_REALM_ID = "FSEC-06516";

    public static final String EXC_ALL_REALMS_REQUIRED_FOR_REORDERING = "FSEC-06517";

    public static final String EXC_MUTATING_JDBC_REALM_NOT_ALLOWED = "FSEC-06518";

    public static final String EXC_REALMCLASS_CHANGE_NOT_ALLOWED = "FSEC-06519";

    public static final String EXC_REALM_TIMEOUTS_MUST_BE_POSITIVE = "FSEC-06520";

    public static final String EXC_SSO_REALM_DELETE_NOT_ALLOWED = "FSEC-06521";

    public static final String EXC_MUTATING_SSO_REALM_NAME_NOT_ALLOWED = "FSEC-06522";

    /**
     * Each password policy rule has its own code: length, uppercase, digit, special character and
     * disallowed content. History (06534) and strength (06538) have separate codes further down.
     */
    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_LENGTH = "FSEC-06523";

    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_UPPERCASE = "FSEC-06524";

    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_DIGIT = "FSEC-06525";

    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_SPECIALCHARACTER = "FSEC-06526";

    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_DISALLOW = "FSEC-06527";

    public static final String EXC_USER_CREATE_UPDATE_ACCESS_VIOLATION = "FSEC-06528";

    public static final String EXC_CREATE_UPDATE_DELETE_REALM_GROUP_NOT_ALLOWED = "FSEC-06529";

    public static final String EXC_INVALID_SYSTEM_PASSWORD = "FSEC-06531";

    /**
     * Covers the case where a user tries to unlock their own locked account.
     */
    public static final String EXC_USER_CANNOT_UNLOCK_OWN_ACCOUNT = "FSEC-06533";
    public static final String EXC_PASSWORD_DOES_NOT_MEET_HISTORY_REQUIREMENTS = "FSEC-06534";

    public static final String EXC_PASSWORD_RESET_NOT_VALID_FOR_EXTERNAL_USERS = "FSEC-06535";

    public static final String EXC_APPLICATION_OWNER_CANNOT_BE_UPDATED = "FSEC-06536";
    public static final String EXC_REST_USER_CANNOT_MODIFY_USERNAME = "FSEC-06537";

    public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_STRENGTH = "FSEC-06538";
    public static final String EXC_INTERNAL_USER_CANNOT_BE_UPDATED = "FSEC-06539";


    /**
     * Codes in the 255xx range are for invalid ids, names or attribute ids in REST requests. 25501
     * and 25502 are not defined here.
     */
    public static final String EXC_REST_INVALID_GROUP_ID = "FSEC-25500";

    public static final String EXC_REST_INVALID_ATTRIBUTE_ID = "FSEC-25503";

    public static final String EXC_REST_USER_CANNOT_MODIFY_ASSIGNED_GROUPS = "FSEC-25504";

    public static final String EXC_REST_INVALID_GROUP_NAME = "FSEC-25505";

    public static final String EXC_REST_INVALID_USER_NAME = "FSEC-25506";

    /**
     * These three codes are for one user changing another user's recently accessed items,
     * preferences or tokens.
     */
    public static final String EXC_CANNOT_UPDATE_RECENTLY_ACCESSED_OF_ANOTHER_USER = "FSEC-26000";


    public static final String EXC_USER_PREF_USER_ID_DOES_NOT_MATCH = "FSEC-26200";


    public static final String EXC_CANNOT_UPDATE_USER_TOKEN_OF_ANOTHER_USER = "FSEC-26400";

    /**
     * 30062 and 98534 sit outside the other ranges. They cover a missing credential and a task
     * that requires an administrator.
     */
    public static final String EXC_CREDENTIAL_NOT_FOUND = "FSEC-30062";
    public static final String EXC_MUST_BE_ADMIN_TO_PERFORM_TASK = "FSEC-98534";

    //Two factor authentication exceptions
    public static final String EXC_AUTH_DIGITS_INVALID              = "FSEC-37700";
    /**
     * The two-factor codes run consecutively from 37700 to 37705.
     */
    public static final String EXC_AUTH_PERIOD_INVALID              = "FSEC-37701";
    public static final String EXC_AUTH_SMTP_EMAIL_CONFIGURATION_INVALID       = "FSEC-37702";
    public static final String EXC_CAN_NOT_DELETE_USER_AUTH_DEVICE_OWNED_BY_OTHER  = "FSEC-37703";
    public static final String EXC_AUTH_NOT_SUPPORTED               = "FSEC-37704";
    public static final String EXC_QR_CODE_GENERATION_FAILED        = "FSEC-37705";

    /**
     * Email and reset codes: two for email that cannot be sent because of incomplete configuration
     * or a missing base URL, and two for invalid reset input or token.
     */
    public static final String EXC_CANNOT_SEND_EMAIL_DUE_TO_INCOMPLETE_CONFIG = "FSEC-41101";
    public static final String EXC_INVALID_RESET_PASSWORD_INPUT = "FSEC-41102";
    public static final String EXC_INVALID_RESET_PASSWORD_TOKEN = "FSEC-41103";
    public static final String EXC_CANNOT_SEND_EMAIL_DUE_TO_MISSING_BASE_URL = "FSEC-41104";
    public static final String EXC_CANNOT_CONNECT_TO_JALTENIX_APP = "FSEC-41201";
}
