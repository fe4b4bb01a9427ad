package jaltenix.css.migration;

import jaltenix.css.core.metadata.pojo.ModuleStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits plan steps into groups that may run in parallel. A step depends on every earlier step of
 * the plan that migrates the same base step (same base module and base top-level step, so the same
 * migration objects and target data); it goes into the group after the last of them. Steps without
 * such a dependency share the first group. Plan order is kept within each group.
 */
public class MigrationStepGrouper {

    public List<List<MigrationStep>> group(List<MigrationStep> pSteps) {
        List<List<MigrationStep>> groups = new ArrayList<>();
        // the group index of the last step seen for each base step
        Map<String, Integer> lastGroupByBaseStep = new HashMap<>();
        for (MigrationStep step : pSteps) {
            String baseStep = getBaseStepKey(step);
            Integer previous = lastGroupByBaseStep.get(baseStep);
            int groupIndex = previous == null ? 0 : previous + 1;
            while (groups.size() <= groupIndex) {
                groups.add(new ArrayList<>());
            }
            groups.get(groupIndex).add(step);
            lastGroupByBaseStep.put(baseStep, groupIndex);
        }
        return groups;
    }

    private static String getBaseStepKey(MigrationStep pStep) {
        ModuleStep moduleStep = pStep.getModuleStep();
        if (moduleStep == null) {
            return pStep.getModuleCode() + "/" + pStep.getCode();
        }
        return moduleStep.getBaseModule() + "/" + moduleStep.getBaseTopLevelStep();
    }
}
