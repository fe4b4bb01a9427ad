package jaltenix.css.model;

import jaltenix.css.core.CoreConstants;

/**
 * The server's version, which is the version of the core it runs.
 */
public class CSSVersion
{
    private static final CSSVersion sSingleton = new CSSVersion();

    private CSSVersion()
    {
    }

    public static CSSVersion singleton()
    {
        return sSingleton;
    }

    public String getFullVersion()
    {
        return CoreConstants.VERSION;
    }
}
