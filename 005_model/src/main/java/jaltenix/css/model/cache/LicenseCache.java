package jaltenix.css.model.cache;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;

import java.util.List;

/**
 * The server's licence. Without a valid licence every question refuses with CSSML-10000.
 */
public class LicenseCache
{
    private static final LicenseCache sSingleton = new LicenseCache();

    private volatile LicenseDetails mLicense;

    private LicenseCache()
    {
    }

    public static LicenseCache singleton()
    {
        return sSingleton;
    }

    /**
     * The licence in force; throws CSSML-10000 when there is none.
     */
    public LicenseDetails getLicense()
    {
        LicenseDetails license = mLicense;
        if (license == null)
        {
            throw new FlexAPIException("CSSML-10000");
        }
        return license;
    }

    /**
     * The module codes the licence grants for pApplicationType (none when it names no module).
     */
    public List<String> getLicensedModules(CSSApplicationTypeEnum pApplicationType)
    {
        LicenseDetails license = getLicense();
        List<String> modules = license.getPlugins() == null ? null : license.getPlugins().get(pApplicationType);
        return modules == null ? List.of() : modules;
    }

    /**
     * Whether the licence allows debug runs; throws CSSML-10000 when there is no licence.
     */
    public boolean isDebugAllowed()
    {
        return Boolean.TRUE.equals(getLicense().getDebugAllowed());
    }
}
