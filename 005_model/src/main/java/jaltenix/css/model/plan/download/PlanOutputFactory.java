/*
 * Maps a download option to its generator: EXCEL gives a PlanXMLToExcelGenerator and XML a
 * PlanXMLGenerator, each built with the same plan and steps.
 */
package jaltenix.css.model.plan.download;

import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;

import java.util.List;

/**
 * A factory for plan outputs and generators.
 */
public class PlanOutputFactory {

    public static PlanDownloadGenerator get(final PlanDownloadOption pFormat,
                                            final CssPlanDataObject pPlan,
                                            final List<PlanStepDataObject> pSteps) {
        // The switch expression must cover every enum constant, and a null pFormat throws
        // NullPointerException.
        return switch (pFormat) {
            case EXCEL -> new PlanXMLToExcelGenerator(pPlan, pSteps);
            case XML -> new PlanXMLGenerator(pPlan, pSteps);
        };
    }
}
