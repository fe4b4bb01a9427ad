package jaltenix.css.model.cache;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active plug-in version of each application type, read once from the database and kept until
 * a plug-in is installed or activated.
 */
public class ActivePluginDetailsCache
{
    private static final String CLZ_NAM = ActivePluginDetailsCache.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final ActivePluginDetailsCache sSingleton = new ActivePluginDetailsCache();

    private final Map<CSSApplicationTypeEnum, ActivePluginDetails> mCache = new ConcurrentHashMap<>();

    private ActivePluginDetailsCache()
    {
    }

    public static ActivePluginDetailsCache singleton()
    {
        return sSingleton;
    }

    /**
     * The active plug-in of pApplicationType; throws CSSML-01001 when none is active.
     */
    public ActivePluginDetails getActivePluginDetails(CSSApplicationTypeEnum pApplicationType)
    {
        return mCache.computeIfAbsent(pApplicationType, this::load);
    }

    private ActivePluginDetails load(CSSApplicationTypeEnum pApplicationType)
    {
        final String methodName = "load";
        LOG.logFinerEntering(methodName, pApplicationType);
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            ActivePluginDetails details = new PluginDBAccess(transaction).getActivePluginDetails(pApplicationType);
            LOG.logFinerExiting(methodName, details);
            return details;
        }
        catch (SQLException e)
        {
            throw new FlexFrameworkException(e);
        }
    }

    /**
     * Forgets every active plug-in, so the next question reads them again.
     */
    public void clearCache()
    {
        mCache.clear();
    }
}
