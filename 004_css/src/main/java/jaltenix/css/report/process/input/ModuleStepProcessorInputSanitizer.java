package jaltenix.css.report.process.input;

import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;

/**
 * Fills what a processor input leaves unset, so the processor can run on it: empty lists for null
 * ones, at least one parallel step and the default record store factory. Groups without steps are
 * dropped.
 */
public class ModuleStepProcessorInputSanitizer
{
    private static final String CLZ_NAM = ModuleStepProcessorInputSanitizer.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public void sanitize(ModuleStepProcessorInput pInput)
    {
        final String methodName = "sanitize";

        if (pInput.getProcessGroups() == null)
        {
            pInput.setProcessGroups(new ArrayList<>());
        }
        if (pInput.getDataSources() == null)
        {
            pInput.setDataSources(new ArrayList<>());
        }
        if (pInput.getMaxParallelSteps() < 1)
        {
            LOG.logInfo(methodName, "Max parallel steps {0} raised to 1", pInput.getMaxParallelSteps());
            pInput.setMaxParallelSteps(1);
        }
        if (pInput.getDataRecordStoreFactory() == null)
        {
            pInput.setDataRecordStoreFactory(new DefaultDataRecordStoreFactory());
        }
        pInput.setProcessGroups(new ArrayList<>(pInput.getProcessGroups().stream()
                .filter(group -> group.getProcessGroupSteps() != null && !group.getProcessGroupSteps().isEmpty())
                .toList()));
    }
}
