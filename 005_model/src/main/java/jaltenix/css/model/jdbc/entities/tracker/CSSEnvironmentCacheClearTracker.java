package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexCommitTracker;
import jaltenix.css.model.cache.CSSEnvironmentCache;

/**
 * Clears the environment cache once a transaction that changed environments has committed; a
 * transaction keeps one of these however many rows it changed.
 */
public class CSSEnvironmentCacheClearTracker implements FlexCommitTracker
{
    @Override
    public void afterCommit()
    {
        CSSEnvironmentCache.singleton().clearCache();
    }

    @Override
    public boolean equals(Object pOther)
    {
        return pOther instanceof CSSEnvironmentCacheClearTracker;
    }

    @Override
    public int hashCode()
    {
        return CSSEnvironmentCacheClearTracker.class.hashCode();
    }
}
