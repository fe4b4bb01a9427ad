package jaltenix.css.report.process.input;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps run together against the same entities. Groups run one after another.
 */
public class ProcessGroup
{
    /**
     * The entity a step runs with when its group has no entities. Its id gives the same "-99" SQL
     * value the SQL builder uses when there is no entity.
     */
    public static final ModuleEntity GENERAL_PROCESS_ENTITY = new ModuleEntity("-99", "__CSS_GENERAL_PROCESS_ENTITY__");

    private final String mName;
    private final List<ModuleEntity> mEntities;
    private final List<ProcessGroupStep> mProcessGroupSteps = new ArrayList<>();

    public ProcessGroup(String pName, List<ModuleEntity> pEntities)
    {
        mName = pName;
        mEntities = pEntities != null ? pEntities : new ArrayList<>();
    }

    public List<ModuleEntity> getEntities()
    {
        return mEntities;
    }

    public List<ProcessGroupStep> getProcessGroupSteps()
    {
        return mProcessGroupSteps;
    }

    public void addProcessGroupStep(ProcessGroupStep pStep)
    {
        mProcessGroupSteps.add(pStep);
    }

    @Override
    public String toString()
    {
        return "ProcessGroup{" + mName + ", entities=" + mEntities.size() + ", steps=" + mProcessGroupSteps.size() + "}";
    }
}
