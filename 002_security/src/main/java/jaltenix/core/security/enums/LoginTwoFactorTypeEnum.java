/*
 * Two-factor types a login can use; NONE is the only one.
 */
package jaltenix.core.security.enums;

public enum LoginTwoFactorTypeEnum
{
    NONE
}
