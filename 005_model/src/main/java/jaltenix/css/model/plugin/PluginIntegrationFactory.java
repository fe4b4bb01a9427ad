package jaltenix.css.model.plugin;

import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

/**
 * Hands out the integration of the active plug-in of an application type.
 */
public final class PluginIntegrationFactory
{
    private PluginIntegrationFactory()
    {
    }

    /**
     * The integration of pApplicationType's active plug-in; throws CSSML-01001 when none is active.
     */
    public static PluginIntegration getInstance(CSSApplicationTypeEnum pApplicationType)
    {
        return new PluginIntegration(ActivePluginDetailsCache.singleton().getActivePluginDetails(pApplicationType));
    }
}
