package jaltenix.core.services.settings.enums;

/**
 * The applications that share the security store; JUNIT is for tests only.
 */
public enum ApplicationOwnerEnum
{
    FD, CSS, JUNIT
}
