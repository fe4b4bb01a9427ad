/*
 * Buffers each finished step's results in a shared map keyed by step and writes them only when
 * onProcessGroupEnd arrives, so a group's steps appear in the group's own order whatever order
 * they finished in. onProcessStart must come first: it hands the document and configuration to
 * every output instrumentation and writes the optional title. writeProcessGroupStep writes a step
 * heading, regroups the results by entity and calls the subclass's onWriteProcessGroupStep once
 * per entity, followed by that entity's fetch warnings. onProcessEnd lets the instrumentation fill
 * the legend, writes the legend when the document accepts one, then calls every onOutputEnd hook.
 */
package jaltenix.css.report.output.manager.strategy;

import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.css.report.output.legend.LegendWriter;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.report.comparison.OutputStepWriteResult;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes the data of a ModuleStepProcessor run into a document while it runs. It is registered
 * as process instrumentation: the data of each step is kept until its process group ends and then
 * written in the group's step order, one entity after another, all sources of an entity together.
 * The legend and the output instrumentation's end parts are written when the process ends.
 */
public abstract class OutputStrategy implements IProcessInstrumentation
{
    private static final String CLZ_NAM = OutputStrategy.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected ModuleStepProcessorInput mInput;
    protected final InstrumentationHandler<IOutputInstrumentation> mInstrumentationHandler;
    /**
     * Default configuration, replaced by withOutputConfiguration; it must be set before
     * onProcessStart, which passes it on to the instrumentation.
     */
    protected OutputConfiguration mOutputConfiguration = new OutputConfiguration();
    /**
     * Used without a null check, so withOutputDocument must be called before onProcessStart.
     */
    private IOutputDocument mOutputDocument;
    /**
     * Results of finished steps waiting for their group to end; a second result list for the same
     * step replaces the first.
     */
    private final Map<ProcessGroupStep, List<ModuleStepData>> mStepData = new ConcurrentHashMap<>();

    public OutputStrategy()
    {
        mInstrumentationHandler = new InstrumentationHandler<>();
    }

    public OutputStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        mInstrumentationHandler = new InstrumentationHandler<>(pInstrumentation);
    }

    public OutputStrategy withOutputDocument(IOutputDocument pOutputDocument)
    {
        mOutputDocument = pOutputDocument;
        return this;
    }

    public OutputStrategy withOutputConfiguration(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
        return this;
    }

    public IOutputDocument getOutputDocument()
    {
        return mOutputDocument;
    }

    public OutputConfiguration getOutputConfiguration()
    {
        return mOutputConfiguration;
    }

    /**
     * All instrumentation taking part in the output; subclasses add their own.
     */
    public List<IOutputInstrumentation> getOutputInstrumentation()
    {
        // Returns a fresh list on each call, so callers may change it without touching the
        // handler's registrations.
        return new ArrayList<>(mInstrumentationHandler.getRegisteredInstrumentation());
    }

    /**
     * Writes the data of all sources of one entity of a step.
     */
    public abstract List<OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData);

    /**
     * Name of the kind of report for the legend.
     */
    protected abstract String getRunTypeName();

    @Override
    public void onProcessStart(ModuleStepProcessorInput pInput)
    {
        mInput = pInput;
        // Every instrumentation gets the document and configuration before anything is written, so
        // their later hooks can use both.
        getOutputInstrumentation().forEach(inst -> {
            inst.setOutputDocument(mOutputDocument);
            inst.setOutputConfiguration(mOutputConfiguration);
        });
        if (mOutputConfiguration.getOutputTitle() != null)
        {
            mOutputDocument.writeText(new TextValue(mOutputConfiguration.getOutputTitle(), mOutputConfiguration.getDocumentTitleStyle()));
            mOutputDocument.writeBlankLines(1);
        }
    }

    @Override
    public void onProcessGroupStepEnd(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pResults)
    {
        mStepData.put(pProcessGroupStep, pResults);
    }

    @Override
    public void onProcessGroupEnd(ProcessGroup pProcessGroup)
    {
        for (ProcessGroupStep step : pProcessGroup.getProcessGroupSteps())
        {
            // Removing the entry means each step's data is written once and the map empties as
            // groups end; steps with no stored data are skipped.
            List<ModuleStepData> results = mStepData.remove(step);
            if (results != null)
            {
                try
                {
                    writeProcessGroupStep(step, results);
                }
                catch (Throwable e)
                {
                    // On a failure, the group's other buffered steps are removed and cleaned up
                    // before the error is rethrown, so their data is not left in the map; steps
                    // already written were removed earlier.
                    for (ProcessGroupStep remaining : pProcessGroup.getProcessGroupSteps())
                    {
                        List<ModuleStepData> rest = mStepData.remove(remaining);
                        if (rest != null)
                        {
                            rest.forEach(ModuleStepData::cleanup);
                        }
                    }
                    throw e;
                }
                finally
                {
                    // Runs whether writing succeeded or failed, so this step's results are always
                    // cleaned up.
                    results.forEach(ModuleStepData::cleanup);
                }
            }
        }
    }

    protected void writeProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pResults)
    {
        final String methodName = "writeProcessGroupStep";
        LOG.logFine(methodName, "Writing step {0}", pProcessGroupStep);

        mOutputDocument.writeText(new TextValue(pProcessGroupStep.getModuleStep().getName(), mOutputConfiguration.getProcessGroupStepHeadingStyle()));
        mOutputDocument.writeBlankLines(1);

        // The results come ordered by source; they are regrouped by entity, keeping that order.
        Map<String, List<OutputStepData>> dataByEntity = new LinkedHashMap<>();
        Map<String, ModuleEntity> entities = new LinkedHashMap<>();
        for (ModuleStepData data : pResults)
        {
            // Example: results [S1/A, S1/B, S2/A] become A: [S1, S2] and B: [S1], with entities in
            // order of first appearance.
            dataByEntity.computeIfAbsent(data.getEntity().getName(), k -> new ArrayList<>()).add(new OutputStepData(data));
            // Keeps the first ModuleEntity seen under each name for the heading check below.
            entities.putIfAbsent(data.getEntity().getName(), data.getEntity());
        }
        for (Map.Entry<String, List<OutputStepData>> entityData : dataByEntity.entrySet())
        {
            ModuleEntity entity = entities.get(entityData.getKey());
            // The default entity gets no heading of its own, only the step heading above.
            if (!entity.isDefaultEntity())
            {
                mOutputDocument.writeText(new TextValue(entity.getName(), mOutputConfiguration.getDataSectionHeadingStyle()));
            }
            onWriteProcessGroupStep(pProcessGroupStep, entityData.getValue());
            // Warnings of fetching and joining (e.g. orphaned child records) follow the data.
            for (OutputStepData data : entityData.getValue())
            {
                // Each stored message gives one line naming the source, then its message and
                // detail message.
                data.getModuleStepData().getMessages().forEach(warning -> mOutputDocument.writeText(new TextValue(
                        String.format("Warning (%s): %s %s", data.getDataSource().getName(), warning.message(), warning.detailMessage()))));
            }
            // One blank line separates each entity's block from the next.
            mOutputDocument.writeBlankLines(1);
        }
    }

    @Override
    public void onProcessEnd()
    {
        WriteLegendInput legend = new WriteLegendInput();
        List<IOutputInstrumentation> instrumentation = getOutputInstrumentation();
        // Each instrumentation adds its fields in list order; a later one using the same label in
        // a group replaces the earlier value.
        instrumentation.forEach(inst -> inst.modifyDocLegend(legend));
        // A document that does not take a legend gets none, but onOutputEnd below still runs.
        if (mOutputDocument instanceof IDocLegend docLegend)
        {
            new LegendWriter(docLegend, mOutputConfiguration)
            {
                @Override
                protected List<DataRow> toLegendInput()
                {
                    // Sections go run info first, then run options, then markers; toRows drops any
                    // that are empty.
                    List<DataRow> rows = new ArrayList<>(toRows(createRunInfoSection()));
                    rows.addAll(toRows(legend.getRunOptionsGroup()));
                    rows.addAll(toRows(legend.getMarkersGroup()));
                    return rows;
                }

                @Override
                protected String getRunType()
                {
                    return getRunTypeName();
                }
            }.write();
        }
        // End hooks run after the legend, in the same order as the instrumentation list.
        instrumentation.forEach(IOutputInstrumentation::onOutputEnd);
    }
}
