package jaltenix.css.migration.type;

import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Arranges a migration object's levels after the step hierarchy: the levels of the top-level step
 * are the roots, and the levels of a step's sub steps are the children of each of its levels. Levels
 * of one step keep their metadata order. A level whose step is not reached from the top-level step
 * is left out.
 */
public class MigrationLevelTreeBuilder {

    private final MigrationObject mMigrationObject;
    private final BaseModuleStep mTopLevelStep;

    public MigrationLevelTreeBuilder(MigrationObject pMigrationObject, BaseModuleStep pTopLevelStep) {
        mMigrationObject = pMigrationObject;
        mTopLevelStep = pTopLevelStep;
    }

    public List<MigrationLevelTree> build() {
        return buildLevels(mTopLevelStep, new HashSet<>());
    }

    private List<MigrationLevelTree> buildLevels(BaseModuleStep pStep, Set<String> pStepPath) {
        List<MigrationLevelTree> result = new ArrayList<>();
        // A recursive step lists itself below itself; its records reuse the level already built.
        if (pStep == null || !pStepPath.add(pStep.getCode())) {
            return result;
        }
        for (MigrationLevel level : mMigrationObject.getMigrationLevels()) {
            if (FlexCommonUtils.areEqual(pStep.getCode(), level.getStepName())) {
                List<MigrationLevelTree> children = new ArrayList<>();
                if (pStep.getSubSteps() != null) {
                    for (SubBaseModuleStep subStep : pStep.getSubSteps()) {
                        children.addAll(buildLevels(subStep, pStepPath));
                    }
                }
                result.add(new MigrationLevelTree(level, children));
            }
        }
        pStepPath.remove(pStep.getCode());
        return result;
    }

    /**
     * A level and the levels of its sub steps.
     */
    public static class MigrationLevelTree {

        private final MigrationLevel mNode;
        private final List<MigrationLevelTree> mChildren;

        public MigrationLevelTree(MigrationLevel pNode, List<MigrationLevelTree> pChildren) {
            mNode = pNode;
            mChildren = pChildren;
        }

        public MigrationLevel getNode() {
            return mNode;
        }

        public List<MigrationLevelTree> getChildren() {
            return mChildren;
        }

        @Override
        public String toString() {
            return mNode.getStepName() + (mChildren.isEmpty() ? "" : mChildren.toString());
        }
    }
}
