package jaltenix.css.migration;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class MigrationStepOutputPaths {

    private MigrationStepOutputPaths() {
    }

    /**
     * Output directory for migration step artifacts: {@code outputDirectory/coreModuleName/stepName/[entityName]}.
     * A blank {@code pEntityName} is passed on as an empty path segment. The directory is created if missing.
     */
    public static Path resolve(ExecutionContext pExecutionContext, String pCoreModuleName, String pStepName, String pEntityName) {
        // A null or empty entity name becomes an empty string before sanitizing, so
        // sanitizeFilename never receives null.
        Path lOutputPath = Paths.get(pExecutionContext.getOutputDirectory(), pCoreModuleName, pStepName,
            CoreUtils.sanitizeFilename(FlexCommonUtils.isNotEmpty(pEntityName) ? pEntityName : "", 255));
        // The directory exists before it is returned, so callers can write files into it directly.
        FlexFileUtils.ensureDirectory(lOutputPath);
        return lOutputPath;
    }
}
