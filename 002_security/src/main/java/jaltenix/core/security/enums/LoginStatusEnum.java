/*
 * Outcome of a login attempt: success or failure.
 */
package jaltenix.core.security.enums;

public enum LoginStatusEnum
{
    SUCCESS, FAILED
}
