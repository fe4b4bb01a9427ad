/*
 * Holds a deleted step's plan id, module code and step code. After commit it finds the plan's
 * folder through the default artifact repository's plan-files interaction and removes the step's
 * entry from the PlanZIP there. The file work runs in afterCommit, not during the delete itself.
 */
package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexCommitTracker;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.IOException;

/**
 * Removes a deleted plan step's data file from the plan's files once the delete has committed.
 */
public class PlanStepDeleteTracker implements FlexCommitTracker
{
    private static final String CLZ_NAM = PlanStepDeleteTracker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Long mPlanId;
    private final String mModuleCode;
    private final String mStepCode;

    public PlanStepDeleteTracker(Long pPlanId, String pModuleCode, String pStepCode)
    {
        mPlanId = pPlanId;
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
    }

    @Override
    public void afterCommit()
    {
        final String methodName = "afterCommit";
        try
        {
            File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
                                                               .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES)
                                                               .getFolder(mPlanId);
            // The entry name is built from the module and step codes by PlanZIP.getEntryName, so
            // the pair must match the way the entry was named when it was written.
            new PlanZIP(planDir).remove(PlanZIP.getEntryName(mModuleCode, mStepCode));
        }
        catch (IOException e)
        {
            // An IOException is only logged, so a failed file removal does not fail the already
            // committed delete; other exceptions are not caught here.
            LOG.logWarning(methodName, e, "Could not remove the data of step {0}-{1} from plan {2}", mModuleCode, mStepCode, mPlanId);
        }
    }
}
