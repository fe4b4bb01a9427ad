package jaltenix.core.services.security;

/**
 * Gives the security manager that answers permission questions.
 */
public final class FlexSecurityManagerFactory
{
    private static final FlexSecurityManager INSTANCE = new FlexSecurityManager();

    private FlexSecurityManagerFactory()
    {
    }

    public static FlexSecurityManager getInstance()
    {
        return INSTANCE;
    }
}
