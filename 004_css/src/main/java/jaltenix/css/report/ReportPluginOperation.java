/*
 * Runs a report request from start to finish. execute sorts the request's data sources and turns
 * each into a live environment or a file source, groups the requested steps by their metadata
 * entity type, and hands both to a ModuleStepProcessor with a list of instrumentation callbacks.
 * Those callbacks are registered in this order: the resolved run options, the token injector, the
 * step-file writer (plan and baseline runs only), and last the output strategy that fills the
 * document. Once the processor returns, the document is saved under a sanitised title in the
 * output directory. A lazily built metadata cache serves every step lookup.
 */
package jaltenix.css.report;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.FileDataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.css.core.util.PlanFileWriter;
import jaltenix.css.plugin.AbstractPluginOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.css.report.orchestration.UserOutputConfiguration;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.output.document.html.HtmlOutputDocument;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.SingleRowOutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.EnvironmentComparisonStrategy;
import jaltenix.css.report.process.ModuleStepProcessor;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFilters;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.differences.DifferencesOptionType;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;

/**
 * The REPORT operation: reads the requested steps from every data source with a
 * ModuleStepProcessor and writes them, compared source by source, into an Excel (or HTML) document, which
 * it saves in the output directory. Steps are grouped by entity type, so the steps of a
 * type run together for that type's requested entities. A plan load or baseline run also writes
 * each step's records as a step file. A plug-in extends this class to say how its environments are
 * made and where its metadata comes from, and names the subclass in plugin.json.
 */
public abstract class ReportPluginOperation extends AbstractPluginOperation<ReportExecutionContext>
{
    private static final String CLZ_NAM = ReportPluginOperation.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final int MAX_PARALLEL_STEPS = 2;
    /** Run option naming the OutputDocumentType of the document. */
    private static final String OUTPUT_FORMAT = "OUTPUT_FORMAT";

    /**
     * Stays null until getMetadataCache first runs; every later call returns that same instance.
     */
    private MetadataCache mMetadataCache;

    public ReportPluginOperation(ReportExecutionContext pExecutionContext)
    {
        super(pExecutionContext);
    }

    /**
     * Creates the environment a request input names; the stored sources (plans, baseline requests)
     * are read as a FileDataSource.
     */
    protected abstract CSSDataSource createDataSource(PluginDataSourceInput pInput) throws FlexCheckedException;

    /**
     * The resolver of the plug-in's run options.
     */
    protected RunOptionResolver getRunOptionResolver()
    {
        return new RunOptionResolver();
    }

    protected MetadataCache getMetadataCache()
    {
        // Built on first use with the execution's internal key, so every step lookup in
        // toProcessGroups goes through one cache.
        if (mMetadataCache == null)
        {
            mMetadataCache = new MetadataCache(getMetadataSource(), getExecutionContext().getExecInternalKey());
        }
        return mMetadataCache;
    }

    /**
     * No checks run before execute; an unknown step only surfaces later in toProcessGroups as a
     * FlexCheckedException.
     */
    @Override
    public void validate() throws FlexCheckedException
    {
    }

    @Override
    public PluginResult execute() throws FlexCheckedException
    {
        final String methodName = "execute";
        LOG.logInfoEntering(methodName);

        final ReportExecutionContext context = getExecutionContext();
        final PluginProcessInput processInput = context.getPluginProcessInput();
        // Missing run options become an empty map, so the resolver, the output configuration and
        // the token instrumentation never see null.
        final Map<String, Serializable> requestOptions = Objects.requireNonNullElse(processInput.getRunOptions(), Map.of());
        // Keeps only keys that match a RunOptionEnum constant name. requestOptions stays in full
        // because UserOutputConfiguration, the OUTPUT_FORMAT lookup and MetadataTokens all read
        // the raw map.
        final Map<RunOptionEnum, Serializable> runOptions = RunOptionResolver.toRunOptionMap(requestOptions);

        final List<CSSDataSource> dataSources = new ArrayList<>();
        // The sort works on a copy, so the context's own list keeps its order.
        final List<PluginDataSourceInput> sourceInputs = new ArrayList<>(context.getDataSources());
        // Inputs without a sort number go last, and List.sort is stable so ties keep input order.
        // For example, sort numbers 2, null, 1 give the order 1, 2, null.
        sourceInputs.sort(Comparator.comparing(PluginDataSourceInput::getSortNumber, Comparator.nullsLast(Comparator.naturalOrder())));
        for (PluginDataSourceInput sourceInput : sourceInputs)
        {
            // Only ENVIRONMENT inputs go through the plug-in's createDataSource; every other type
            // is opened as a FileDataSource from its name and properties.
            dataSources.add(sourceInput.getType() == PluginDataSourceTypeEnum.ENVIRONMENT ? createDataSource(sourceInput)
                    : new FileDataSource(sourceInput.getName(), sourceInput.getProperties()));
        }

        final ModuleStepProcessorInput input = new ModuleStepProcessorInput();
        input.setDataSources(dataSources);
        // Throws for an unknown step, so a bad request stops before any data source is read.
        input.setProcessGroups(toProcessGroups(processInput));
        // Passed to the processor through setMaxParallelSteps.
        input.setMaxParallelSteps(MAX_PARALLEL_STEPS);
        // The record store factory gets the execution's temp directory to work in.
        input.setDataRecordStoreFactory(new DefaultDataRecordStoreFactory(new File(context.getTempDirectory())));

        // resolve drops every option whose isValid is false, so only valid options join the
        // instrumentation list below.
        final List<OutputRunOption> options = getRunOptionResolver().resolve(runOptions,
                new RunOptionContext());

        final OutputConfiguration configuration = new UserOutputConfiguration(requestOptions);
        // Falls back to the request name when no output title is set. writeOutput later uses this
        // same title as the file name.
        configuration.setOutputTitle(context.getOutputTitle() != null ? context.getOutputTitle() : context.getRequestName());
        // Boolean.TRUE.equals treats a missing value, or any value that is not a Boolean (such as
        // the string "true"), as false.
        configuration.setShouldIndentChildRecords(Boolean.TRUE.equals(runOptions.get(RunOptionEnum.INDENT_CHILD_LEVELS)));

        // Read from the raw request map. A format name that is no OutputDocumentType constant
        // makes valueOf throw IllegalArgumentException.
        final IOutputDocument document = createOutputDocument(requestOptions.get(OUTPUT_FORMAT));
        final OutputStrategy strategy = createOutputStrategy(options, runOptions);
        // The document and configuration must be attached before the processor runs, because the
        // strategy is one of its callbacks and writes while processing.
        strategy.withOutputDocument(document).withOutputConfiguration(configuration);

        // The resolved options come first in the list, ahead of the token, step-file and strategy
        // callbacks.
        final List<IProcessInstrumentation> instrumentation = new ArrayList<>(options);
        instrumentation.add(new RunTokenInstrumentation(requestOptions));
        // Step files are written only for PLAN and BASELINE runs, into the same output directory
        // as the report.
        if (processInput.getRunType() == CSSRunTypeEnum.PLAN || processInput.getRunType() == CSSRunTypeEnum.BASELINE)
        {
            instrumentation.add(new StepFileInstrumentation(new File(context.getOutputDirectory())));
        }
        instrumentation.add(strategy);
        // writeOutput follows this call, so the document is saved only after processing has
        // finished.
        new ModuleStepProcessor(input, instrumentation).run();

        writeOutput(document, configuration.getOutputTitle());

        LOG.logInfoExiting(methodName);
        // The result carries no data; the produced files are in the output directory.
        return new PluginResult();
    }

    /**
     * An HTML document when OUTPUT_FORMAT says HTML, otherwise an Excel document.
     */
    private IOutputDocument createOutputDocument(Serializable pOutputFormat) throws FlexCheckedException
    {
        // A null format and EXCEL both give an Excel document; only HTML selects the HTML
        // document.
        if (pOutputFormat != null && OutputDocumentType.valueOf(pOutputFormat.toString()) == OutputDocumentType.HTML)
        {
            try
            {
                // The HTML document opens its temporary body file here, so an I/O failure is
                // wrapped as a FlexCheckedException.
                return new HtmlOutputDocument(new File(getExecutionContext().getTempDirectory()));
            }
            catch (IOException e)
            {
                throw new FlexCheckedException("Failed to create the report document.", e);
            }
        }
        return new ExcelOutputDocument();
    }

    /**
     * The strategy writing the report, set up by the run options: the plan download layout, or a
     * comparison.
     */
    protected OutputStrategy createOutputStrategy(List<OutputRunOption> pOptions, Map<RunOptionEnum, Serializable> pRunOptions)
    {
        // The single-row layout needs both flags to be Boolean TRUE; any other combination gives
        // the comparison strategy.
        if (Boolean.TRUE.equals(pRunOptions.get(RunOptionEnum.SINGLE_ROW_FORMAT))
                && Boolean.TRUE.equals(pRunOptions.get(RunOptionEnum.CONFIG_PLAN_DOWNLOAD_DATA_REPORT)))
        {
            return new SingleRowOutputStrategy(pOptions).withRunOptions(pRunOptions);
        }
        final EnvironmentComparisonStrategy strategy = new EnvironmentComparisonStrategy(pOptions);
        strategy.withRunOptions(pRunOptions);
        // A missing or non-Boolean value passes false.
        strategy.setExcludeWhitespaceDifference(Boolean.TRUE.equals(pRunOptions.get(RunOptionEnum.EXCLUDE_WHITESPACE_DIFFERENCE)));
        final Serializable differenceOption = pRunOptions.get(RunOptionEnum.DIFFERENCE_OPTION);
        if (differenceOption != null)
        {
            // Left at the strategy's own setting when absent; a name that is no
            // DifferencesOptionType constant makes valueOf throw.
            strategy.setDifferenceOptionType(DifferencesOptionType.valueOf(differenceOption.toString()));
        }
        return strategy;
    }

    /**
     * One process group per entity type, in the order the steps were requested; steps without an
     * entity type share a group without entities.
     */
    private List<ProcessGroup> toProcessGroups(PluginProcessInput pProcessInput) throws FlexCheckedException
    {
        // The LinkedHashMap keeps entity types in order of first appearance. For example, steps of
        // types A, B, A give groups A (steps 1 and 3) and B (step 2).
        final Map<String, ProcessGroup> groups = new LinkedHashMap<>();
        final Map<String, List<ModuleEntity>> entities = Objects.requireNonNullElse(pProcessInput.getEntities(), Map.of());
        for (PluginStepInput stepInput : pProcessInput.getSteps())
        {
            final ModuleStep step = getMetadataCache().getModuleStep(stepInput.getModuleCode(), stepInput.getStepCode());
            if (step == null)
            {
                // An unknown module and step pair aborts the whole request.
                throw new FlexCheckedException(String.format("Unknown step %s-%s", stepInput.getModuleCode(), stepInput.getStepCode()));
            }
            // A null entity type is mapped to "" so that all such steps share one group key.
            final String entityType = Objects.requireNonNullElse(step.getEntityType(), "");
            final ProcessGroup group = groups.computeIfAbsent(entityType,
                    type -> new ProcessGroup(type, type.isEmpty() ? null : entities.get(type)));
            // Each group step keeps a reference back to its group and its own standard filters.
            group.addProcessGroupStep(new ProcessGroupStep(group, step, new StepFilters(stepInput.getStandardFilters())));
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Saves the document into the output directory, which the plug-in worker zips as the request's files.
     */
    private void writeOutput(IOutputDocument pDocument, String pTitle) throws FlexCheckedException
    {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes "_". For
        // example, "Q1 Report/EU" gives "Q1_Report_EU", and a null title gives "report".
        final String baseName = Objects.requireNonNullElse(pTitle, "report").replaceAll("[^A-Za-z0-9._-]", "_");
        final File outputDirectory = new File(getExecutionContext().getOutputDirectory());
        try
        {
            // The mkdirs result is not checked; if the directory is missing, save raises the
            // IOException wrapped below.
            outputDirectory.mkdirs();
            // The extension comes from the document, either xlsx or html.
            pDocument.save(new File(outputDirectory, baseName + "." + pDocument.getFileExtension()));
        }
        catch (IOException e)
        {
            throw new FlexCheckedException("Failed to write the report document.", e);
        }
    }

    /**
     * Adds the run options named after metadata tokens (e.g. AS_OF_DATE) to the SQL tokens of every fetch.
     */
    private static final class RunTokenInstrumentation implements IProcessInstrumentation
    {
        private final Map<String, String> mTokens;

        private RunTokenInstrumentation(Map<String, Serializable> pRunOptions)
        {
            // Tokens are computed once, from the raw request options, when the instrumentation is
            // built.
            mTokens = new MetadataTokens(pRunOptions).getReplacementTokens();
        }

        @Override
        public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pDataSource)
        {
            // putIfAbsent lets tokens already in the fetch context win; run-option tokens only
            // fill keys that are still missing.
            mTokens.forEach(pFetchContext.getReplacementTokens()::putIfAbsent);
        }
    }

    /**
     * Writes each step's records as the step file {@code <M>-<S>.xml} into the output folder, which
     * a plan load stores into the plan and a later report reads as a baseline. Dates are stored as
     * epoch milliseconds.
     */
    private static final class StepFileInstrumentation implements IProcessInstrumentation
    {
        private final File mOutputDirectory;

        private StepFileInstrumentation(File pOutputDirectory)
        {
            mOutputDirectory = pOutputDirectory;
        }

        @Override
        public void onProcessGroupStepEnd(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pResults)
        {
            final String methodName = "onProcessGroupStepEnd";
            final ModuleStep step = pProcessGroupStep.getModuleStep();
            // If any source reports an error, no file at all is written for the step, rather than
            // a file holding only some sources.
            if (pResults.stream().anyMatch(data -> data.getErrorMessage() != null))
            {
                LOG.logWarning(methodName, "No step file for {0}-{1}, its data could not be fetched", step.getModuleCode(), step.getCode());
                return;
            }
            mOutputDirectory.mkdirs();
            // The file name comes from BaselineFilename with an empty prefix.
            final File file = new File(mOutputDirectory, new BaselineFilename("", step).getNameWithExt());
            // The resources close in reverse order: the writer closes before the stream it writes
            // to.
            try (OutputStream out = Files.newOutputStream(file.toPath()); PlanFileWriter writer = new PlanFileWriter(out, step, null))
            {
                for (ModuleStepData data : pResults)
                {
                    // Each source's record stream is closed once its records are written.
                    try (Stream<DataRecord> records = data.getDataRecords())
                    {
                        // Writes one block per source result, named by its entity. The method
                        // reference turns the stream into a one-shot Iterable, and each record's
                        // dates are converted as it is read.
                        writer.write(data.getEntity().getName(), records.map(record -> toStoredDates(record, data.getDataSource()))::iterator);
                    }
                }
            }
            catch (IOException | XMLStreamException e)
            {
                // Wrapped unchecked because this callback declares no checked exceptions.
                throw new IllegalStateException("Failed to write the step file " + file.getName(), e);
            }
        }

        private static DataRecord toStoredDates(DataRecord pRecord, CSSDataSource pSource)
        {
            for (DataRecord.DataRecordField field : pRecord.getRecordFields())
            {
                // Fields without a definition have no data type and are left unchanged.
                DataTypeEnum dataType = field.getFieldDef() == null ? null : field.getFieldDef().getDataType();
                // Only Date and TimeStamp fields with a non-empty value are converted.
                if ((dataType == DataTypeEnum.Date || dataType == DataTypeEnum.TimeStamp) && FlexCommonUtils.isNotEmpty(field.getStringValue()))
                {
                    CSSDataSource.DateParseResponse date = pSource.getMillisecondsFromDateTimeField(field);
                    // When the source cannot give milliseconds, the display value is stored
                    // instead.
                    field.setRawValue(date.milliseconds() != null ? date.milliseconds() : date.displayValue());
                }
            }
            // Recurses into every child list, changing the records in place and returning the same
            // record.
            pRecord.getChildRecords().values().forEach(children -> children.forEach(child -> toStoredDates(child, pSource)));
            return pRecord;
        }
    }
}
