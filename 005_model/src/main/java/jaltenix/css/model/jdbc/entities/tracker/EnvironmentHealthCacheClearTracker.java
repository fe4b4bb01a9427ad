/*
 * Holds one environment id and, on commit, clears only that environment's cached health. Equality
 * on the id makes trackers for the same environment count as one, while different environments
 * each keep their own.
 */
package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexCommitTracker;
import jaltenix.css.model.cache.EnvironmentHealthCache;

import java.util.Objects;

/**
 * Drops an environment's cached health once a transaction that changed its properties has
 * committed.
 */
public class EnvironmentHealthCacheClearTracker implements FlexCommitTracker
{
    private final Long mEnvironmentId;

    public EnvironmentHealthCacheClearTracker(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    @Override
    public void afterCommit()
    {
        EnvironmentHealthCache.singleton().clearCache(mEnvironmentId);
    }

    @Override
    public boolean equals(Object pOther)
    {
        // Two trackers whose ids are both null are also equal.
        return pOther instanceof EnvironmentHealthCacheClearTracker other && Objects.equals(mEnvironmentId, other.mEnvironmentId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(mEnvironmentId);
    }
}
