package jaltenix.css.model.plan.download;

import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegration;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteraction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.TemporaryPlansFolder;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.util.List;

/**
 * Base class that provides a contract for Plan downloads.
 */
public abstract class PlanDownloadGenerator {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanDownloadGenerator.class.getName());

    protected final CssPlanDataObject mPlan;
    protected final List<PlanStepDataObject> mSteps;
    /**
     * Holds the extracted plan files and generated output. It is not final, so cleanup checks it
     * for null.
     */
    protected TemporaryPlansFolder mTemporaryPlansFolder = new TemporaryPlansFolder();

    public PlanDownloadGenerator(final CssPlanDataObject pPlan,
                                 final List<PlanStepDataObject> pSteps) {
        mPlan = pPlan;
        mSteps = pSteps;
    }

    /** A validation method to be overridden in children classes. */
    public void validate() {
        /* nothing happens in base class */
    }

    /**
     * Retrieves a plan as XML format for a given step from the plan zip from plan repository.
     *
     * @param pStep
     *     Step for which we need to get the plan XML.
     * @return File representing the Plan XML.
     */
    protected File retrievePlanXMLFile(final PlanStepDataObject pStep) {
        // get the artifact repository
        ArtifactRepositoryIntegration artifactIntegration = ArtifactRepositoryIntegrationFactory.singleton().getDefault();

        // get the interactions
        ArtifactRepositoryInteraction planArtifacts =
                artifactIntegration.getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES);

        // get the plan file name
        String planFileName = String.format("%s-%s.xml", pStep.getModuleCode(), pStep.getStepCode());

        // The entry name is <module code>-<step code>.xml, e.g. module AB and step CD give
        // AB-CD.xml. It is extracted from the plan's repository zip into the temporary folder.
        PlanZIP planZIP = new PlanZIP(planArtifacts.getFolder(mPlan.getPlanId()));

        // extract the plan zip content in the temp folder
        return planZIP.retrieve(planFileName, mTemporaryPlansFolder.getFolder());
    }

    /**
     * Generates a formatted version of the XML (xml, Excel, etc) or other containing plan information.
     *
     * @return Generated object file.
     */
    public File generate() {
        String methodName = "generate";
        LOG.logFinerEntering(methodName, mPlan.getName(), mSteps);

        File result = null;
        boolean success = false;

        // On success the temporary folder is kept because the returned file lives in it, so
        // callers must call cleanup once done with the result. On failure the folder is cleaned
        // here and the exception is rethrown wrapped in FlexRuntimeException.
        try {
            result = _generate();
            success = true;
        } catch (Exception pe) {
            throw new FlexRuntimeException(pe);
        } finally {
            // on failure, clean temp folder
            if (!success) {
                mTemporaryPlansFolder.clean();
            }
        }

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /** To be overridden. Provides a content for generate. */
    protected abstract File _generate() throws Exception;

    /**
     * Cleans up any resource that was created for this generator.
     */
    public void cleanup() {
        if (null != mTemporaryPlansFolder) {
            mTemporaryPlansFolder.clean();
        }
    }
}
