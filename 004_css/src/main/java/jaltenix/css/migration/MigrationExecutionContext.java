/*
 * Holds the settings for one migration run: plan id and name, the plugin steps to migrate, the
 * error policy, a parallelism limit, and maps of run options, replacement tokens, migration
 * properties and resolved endpoints. The constructor sets the policy to NONE, the limit to 1 and
 * every map to an empty HashMap, so the getters never return null unless a setter stores null. The
 * map getters return a fresh HashMap copy, so edits to the returned map are not seen here. The add
 * methods and the setters change the held map itself.
 */
package jaltenix.css.migration;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.remote.endpoint.EndPoint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationExecutionContext extends ExecutionContext
{
    private static final long serialVersionUID = -49094928569935279L;
    /**
     * The step thread pool in MigrationPluginOperation is sized from this value, so by default
     * steps run one at a time.
     */
    private static final int DEFAULT_MAX_PARALLEL_STEPS = 1;

    private Long                          mPlanId;
    private String                        mPlanName;
    private List<PluginStepMigrationInput> mMigrationSteps;
    private MigrationStepErrorPolicy      mErrorPolicy;
    private int                           mMaxParallelSteps;
    private Map<String, Serializable>     mRunOptions;
    private Map<String, String>           mReplacementTokens;
    private Map<String, Serializable>     mMigrationProperties;
    private Map<Long, EndPoint>           mResolvedEndpoints;

    public MigrationExecutionContext()
    {
        mErrorPolicy         = MigrationStepErrorPolicy.NONE;
        mMaxParallelSteps    = DEFAULT_MAX_PARALLEL_STEPS;
        mRunOptions          = new HashMap<>();
        mReplacementTokens   = new HashMap<>();
        mMigrationProperties = new HashMap<>();
        mResolvedEndpoints   = new HashMap<>();
    }

    public void setMigrationSteps(List<PluginStepMigrationInput> pMigrationSteps)
    {
        mMigrationSteps = pMigrationSteps;
    }

    public List<PluginStepMigrationInput> getMigrationSteps()
    {
        return mMigrationSteps;
    }

    /**
     * Treats the first entry of getDataSources as the migration target.
     */
    public PluginDataSourceInput getTargetEnvironment()
    {
        return getDataSources().get(0);
    }

    @Override
    public String getOperationCode()
    {
        return "MIGRATION";
    }

    public Map<String, String> getReplacementTokens()
    {
        return new HashMap<>(mReplacementTokens);
    }

    public void addReplacementToken(String pKey, String pValue)
    {
        mReplacementTokens.put(pKey, pValue);
    }

    public void setReplacementTokens(Map<String, String> pReplacementTokens)
    {
        // The caller's map is stored as given, not copied, so later addReplacementToken calls
        // write into it. It must not be null, because getReplacementTokens copies it and
        // addReplacementToken puts into it.
        mReplacementTokens = pReplacementTokens;
    }

    public Map<String, Serializable> getRunOptions()
    {
        return new HashMap<>(mRunOptions);
    }

    public void addRunOption(String pKey, Serializable pValue)
    {
        mRunOptions.put(pKey, pValue);
    }

    public void setRunOptions(Map<String, Serializable> pRunOptions)
    {
        mRunOptions = pRunOptions;
    }

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public String getPlanName()
    {
        return mPlanName;
    }

    public void setPlanName(String pPlanName)
    {
        mPlanName = pPlanName;
    }

    public MigrationStepErrorPolicy getErrorPolicy()
    {
        return mErrorPolicy;
    }

    public void setErrorPolicy(MigrationStepErrorPolicy pErrorPolicy)
    {
        mErrorPolicy = pErrorPolicy;
    }

    public int getMaxParallelSteps()
    {
        return mMaxParallelSteps;
    }

    /**
     * Values of zero or below are ignored and the previous value is kept, so
     * setMaxParallelSteps(0) on a new context leaves 1. The limit is read when
     * MigrationPluginOperation is constructed, so it must be set before then.
     */
    public void setMaxParallelSteps(int pMaxParallelSteps)
    {
        if(pMaxParallelSteps > 0)
        {
            mMaxParallelSteps = pMaxParallelSteps;
        }
    }

    public Map<String, Serializable> getMigrationProperties()
    {
        return new HashMap<>(mMigrationProperties);
    }

    public void setMigrationProperties(Map<String, Serializable> pMigrationProperties)
    {
        mMigrationProperties = pMigrationProperties;
    }

    public Map<Long, EndPoint> getResolvedEndpoints()
    {
        return new HashMap<>(mResolvedEndpoints);
    }

    public void setResolvedEndpoints(Map<Long, EndPoint> pResolvedEndpoints)
    {
        // A null argument becomes an empty map, so getResolvedEndpoints can always copy it.
        mResolvedEndpoints = pResolvedEndpoints != null ? pResolvedEndpoints : new HashMap<>();
    }
}
