/*
 * Adds a plan id, a plan migration id, a list of PluginStepMigrationInput steps and a map of
 * serializable properties to RequestCreatePojo, so one object carries both the common request
 * fields and the migration inputs. The fields have plain getters and setters with no checks.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.plugin.input.PluginStepMigrationInput;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MigrationRequestPojo extends RequestCreatePojo
{
    private static final long serialVersionUID = 1L;

    private Long mPlanId;
    private Long mPlanMigrationId;
    /**
     * Stored in the order given; the getter returns this same list.
     */
    private List<PluginStepMigrationInput> mSteps;
    private Map<String, Serializable> mProperties;

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public Long getPlanMigrationId()
    {
        return mPlanMigrationId;
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        mPlanMigrationId = pPlanMigrationId;
    }

    public List<PluginStepMigrationInput> getSteps()
    {
        return mSteps;
    }

    public void setSteps(List<PluginStepMigrationInput> pSteps)
    {
        mSteps = pSteps;
    }

    public Map<String, Serializable> getProperties()
    {
        return mProperties;
    }

    public void setProperties(Map<String, Serializable> pProperties)
    {
        mProperties = pProperties;
    }
}
