package jaltenix.css.model.plan.download;

import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.List;

/**
 * A plan generator which takes the plan information and produces a plan XML (stitched together).
 */
public class PlanXMLGenerator extends PlanDownloadGenerator {

    public PlanXMLGenerator(final CssPlanDataObject pPlan,
                            final List<PlanStepDataObject> pSteps) {
        super(pPlan, pSteps);
    }

    @Override
    public void validate() {
        super.validate();

        if (FlexCommonUtils.isEmpty(mSteps)) {
            throw new FlexRuntimeException("At least one step must be provided for XML download.");
        }
    }

    /**
     * Only the first step's plan XML is returned and other steps are ignored. Relies on validate
     * having rejected an empty step list.
     */
    @Override
    protected File _generate() throws Exception {
        // get the first plan step
        PlanStepDataObject firstStep = mSteps.get(0);

        // send back the plan XML
        return retrievePlanXMLFile(firstStep);
    }
}
