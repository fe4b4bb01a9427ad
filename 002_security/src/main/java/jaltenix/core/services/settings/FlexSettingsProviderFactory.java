package jaltenix.core.services.settings;

/**
 * Holds the settings provider of the running application (set once at start-up).
 */
public final class FlexSettingsProviderFactory
{
    private static volatile IFlexSettingsProvider sInstance;

    private FlexSettingsProviderFactory()
    {
    }

    public static IFlexSettingsProvider getInstance()
    {
        if (sInstance == null)
        {
            throw new IllegalStateException("No settings provider has been set.");
        }
        return sInstance;
    }

    public static void setInstance(IFlexSettingsProvider pProvider)
    {
        sInstance = pProvider;
    }
}
