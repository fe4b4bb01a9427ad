package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

/**
 * Lookups in a step definition tree.
 */
public final class MetadataUtils {

    private MetadataUtils() {
    }

    /**
     * The field with the code in the step (the given step or any sub-step below it) with the step
     * code; null when there is none.
     */
    public static ModuleStepField findStepField(BaseModuleStep pStep, String pStepCode, String pFieldCode) {
        final BaseModuleStep step = findStep(pStep, pStepCode);
        if (step == null || step.getFields() == null) {
            return null;
        }
        return step.getFields().stream().filter(f -> pFieldCode != null && pFieldCode.equals(f.getCode())).findFirst().orElse(null);
    }

    /**
     * Whether the step or any sub-step below it joins to itself (recursive parameters).
     */
    public static boolean hasRecursiveStep(BaseModuleStep pStep) {
        if (pStep == null) {
            return false;
        }
        if (pStep instanceof SubBaseModuleStep subStep && isNotEmpty(subStep.getRecursiveParameters())) {
            return true;
        }
        return pStep.getSubSteps() != null && pStep.getSubSteps().stream().anyMatch(MetadataUtils::hasRecursiveStep);
    }

    private static BaseModuleStep findStep(BaseModuleStep pStep, String pStepCode) {
        if (pStep == null) {
            return null;
        }
        if (pStepCode == null || pStepCode.equals(pStep.getCode())) {
            return pStep;
        }
        if (pStep.getSubSteps() != null) {
            for (SubBaseModuleStep subStep : pStep.getSubSteps()) {
                final BaseModuleStep found = findStep(subStep, pStepCode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
