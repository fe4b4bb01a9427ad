package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.OutputUtils;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.mapper.PortraitOutputRecordMapper;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.ReportOutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.DataRecordKeyMatcher;
import jaltenix.css.report.output.summary.comparison.DeficientRecordSummary;
import jaltenix.css.report.output.summary.comparison.DeficientRecordSummaryInput;
import jaltenix.css.report.output.summary.comparison.DifferenceSummary;
import jaltenix.css.report.output.summary.comparison.DifferenceSummaryInput;
import jaltenix.css.report.output.summary.comparison.IDeficientStats;
import jaltenix.css.report.output.summary.comparison.IDifferenceStats;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.file.GroupedFileDataRecordStore;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

public abstract class ComparisonStrategy extends ReportOutputStrategy implements IDifferenceStats, IDeficientStats
{
    private static final FlexLogger LOG = FlexLogger.getLogger(ComparisonStrategy.class.getName());
    /**
     * Batching is chosen only when the filtered record total across all sources exceeds this and
     * shouldUseBatchedComparison agrees. For example, three sources of 20000 records each give
     * 60000, which exceeds the threshold.
     */
    private static final int BATCH_COMPARISON_THRESHOLD = 50000;
    /**
     * Every source store is built with this same bucket count, so records with equal comparison
     * keys land in the same bucket index in each source and can be matched bucket by bucket.
     */
    private static final int NUM_COMPARISON_BUCKETS = 1024;

    /**
     * Insertion order is kept so summaries come back in the order steps were first written.
     */
    private final Map<Pair<ProcessGroupStep, BaseModuleStep>, DifferenceSummaryInput> mDiffSummaryInfo = new LinkedHashMap<>();
    private final Map<Pair<ProcessGroupStep, BaseModuleStep>, DeficientRecordSummaryInput> mDeficientSummaryInfo = new LinkedHashMap<>();

    private IComparisonBehavior mDifferenceBehavior;
    private boolean mExcludeWhitespaceDifference = false;

    public ComparisonStrategy() {}
    public ComparisonStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    public ComparisonStrategy setDifferenceOptionType(IComparisonBehavior pDifferenceBehavior)
    {
        mDifferenceBehavior = pDifferenceBehavior;
        return this;
    }

    public ComparisonStrategy setExcludeWhitespaceDifference(boolean pExcludeWhitespaceDifference)
    {
        mExcludeWhitespaceDifference = pExcludeWhitespaceDifference;
        return this;
    }

    @Override
    public List<OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
    {
        final String methodName = "onWriteProcessGroupStep";
        // validate that all data records are "valid" or in other words, none of the entities
        // in this process group step have an error produced while processing and thereby
        // cannot be compared
        if (pNodeData.stream().anyMatch(OutputStepData::isInvalid))
        {
            LOG.logWarning(methodName, "Skipping comparison data output as 1 or more source is invalid");
            // An invalid source means nothing is written, and every source reports zero records.
            return pNodeData.stream().map(n -> new OutputStepWriteResult(n, 0)).toList();
        }
        // pick the first step data node just for logging
        if (!pNodeData.isEmpty())
        {
            final OutputStepData node = pNodeData.get(0);
            LOG.logInfo(methodName, "Attempting to compare data records for step: {0} and entity: {1} in sources: {2}",
                    node.getStep().getCode(),
                    Optional.ofNullable(node.getEntity()).map(ModuleEntity::getName).orElse(null),
                    String.join(", ", pNodeData.stream().map(this::getSourceNameFromOutputData).toList()));
        }

        // Check if we should use batched processing for large datasets
        int totalRecords = pNodeData.stream().mapToInt(OutputStepData::getFilteredRecordCount).sum();
        if (totalRecords > BATCH_COMPARISON_THRESHOLD && shouldUseBatchedComparison(pProcessGroupStep))
        {
            LOG.logInfo(methodName, "Using disk-backed batched comparison for {0} total records", totalRecords);
            // The batched path returns here, so getMatchResults is never called for large inputs.
            return onWriteProcessGroupStepBatched(pProcessGroupStep, pNodeData);
        }

        // compare and match the data records across the different environments
        final List<DataRecordMatch> matchResults = getMatchResults(pProcessGroupStep, pNodeData);
        // write out those results
        final List<DataRecordMatch> recordsWritten = writeComparisonData(matchResults, pProcessGroupStep,
                pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject(), null, ContainerStyle.builder().build());

        return toWriteResults(pNodeData, recordsWritten);
    }

    /**
     * Returns whether to use disk-backed batched comparison for large datasets.
     * Subclasses can override to disable batching.
     *
     * @param pProcessGroupStep the process group step being compared
     * @return true to use batched comparison, false to use in-memory comparison
     */
    protected boolean shouldUseBatchedComparison(ProcessGroupStep pProcessGroupStep)
    {
        // Default: use batched comparison
        return true;
    }

    /**
     * Disk-backed batched comparison implementation for large datasets.
     * Uses hash-partitioned disk storage to keep memory usage bounded.
     *
     * Instead of loading all records into memory, this approach:
     * 1. Buckets all records to disk by hash of comparison key via {@link GroupedFileDataRecordStore}
     * 2. Iterates through each bucket, comparing records from all sources via {@link DataRecordsMatcher}
     * 3. Writes comparison results immediately
     * 4. Cleans up the disk stores when done
     *
     * @param pProcessGroupStep the process group step being compared
     * @param pNodeData the data from each source to compare
     * @return list of write results
     */
    private List<OutputStepWriteResult> onWriteProcessGroupStepBatched(
            ProcessGroupStep pProcessGroupStep,
            List<OutputStepData> pNodeData)
    {
        final String methodName = "onWriteProcessGroupStepBatched";
        LOG.logInfoEntering(methodName);

        final List<String> sourceNames = pNodeData.stream()
                .map(this::getSourceNameFromOutputData)
                .toList();

        final BaseModuleStep step = pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject();
        // Get comparison keys for hash-based partitioning
        final List<String> comparisonKeys = DataRecordKeyMatcher.getComparisonKeys(step, "C");

        // Get temp directory for disk storage
        File tempDir = mInput.getDataRecordStoreFactory().getTempDirectory();
        // Falls back to the JVM's java.io.tmpdir when the store factory gives no directory.
        if (tempDir == null)
        {
            tempDir = new File(System.getProperty("java.io.tmpdir"));
        }

        // Store each source's records to disk in per-source GroupedFileDataRecordStores
        // This partitions records by comparison key hash, keeping memory usage bounded
        final Map<String, GroupedFileDataRecordStore> sourceStores = new LinkedHashMap<>();
        // The finally block removes every store already put in the map, even when bucketing or
        // writing fails partway through.
        try
        {
            for (OutputStepData nodeData : pNodeData)
            {
                final String sourceName = getSourceNameFromOutputData(nodeData);
                GroupedFileDataRecordStore store = new GroupedFileDataRecordStore(tempDir, NUM_COMPARISON_BUCKETS);
                // Stores are keyed by source name, so source names must be distinct; a repeated
                // name replaces the earlier store.
                sourceStores.put(sourceName, store);

                LOG.logInfo(methodName, "Bucketing {0} records from source {1} to disk",
                        nodeData.getFilteredRecordCount(), sourceName);

                // Stream records from source and store into buckets by hash of comparison key
                store.storeGrouped(requestDataRecordsForWrite(nodeData),
                        record -> computeComparisonKey(record, comparisonKeys));
            }

            // Initialize write result counts
            Map<String, Integer> writeCountsBySource = new HashMap<>();
            // Every source starts at zero, so the lookup at the end never yields null, even for a
            // source with no written records.
            sourceNames.forEach(name -> writeCountsBySource.put(name, 0));

            int totalRecordsWritten = 0;

            // Process each bucket independently
            for (int bucketId = 0; bucketId < NUM_COMPARISON_BUCKETS; bucketId++)
            {
                // Load this bucket's records from each source
                List<DataRecordsMatcher.DataRecordSource> bucketSources = new ArrayList<>();
                // Sources are fed to the matcher in the same order as pNodeData.
                for (String sourceName : sourceNames)
                {
                    List<DataRecord> bucketRecords = sourceStores.get(sourceName)
                            .getAllRecordsInBucket(bucketId);
                    bucketSources.add(new DataRecordsMatcher.DataRecordSource(sourceName, bucketRecords));
                }

                // Check if all sources have empty records for this bucket
                int bucketSize = bucketSources.stream()
                        .mapToInt(s -> s.records().size())
                        .sum();

                // Buckets that are empty in every source are skipped, which saves the matcher and
                // writer calls.
                if (bucketSize == 0)
                {
                    // All sources empty for this bucket, skip
                    continue;
                }

                LOG.logFiner(methodName, "Processing bucket {0} with {1} records", bucketId, bucketSize);

                // Match records within this bucket
                DataRecordsMatcher matcher = new DataRecordsMatcher(bucketSources);
                List<DataRecordMatch> bucketMatches = matcher.match();

                // Write this bucket's comparison results immediately
                List<DataRecordMatch> recordsWritten = writeComparisonDataBatched(
                        bucketMatches, pProcessGroupStep, step,
                        null, ContainerStyle.builder().build());

                // This counts only visible top-level matches written from this bucket.
                totalRecordsWritten += recordsWritten.size();

                // Update write counts
                for (DataRecordMatch matchRecord : recordsWritten)
                {
                    matchRecord.getMatchResults().forEach(matchRecordSource -> {
                        // A source with no record in a match, such as a deficient one, is not
                        // counted.
                        if (matchRecordSource.record() != null)
                        {
                            writeCountsBySource.merge(matchRecordSource.source(), 1, Integer::sum);
                        }
                    });
                }

                // Clear bucket references for GC
                bucketSources.clear();
                // Dropping the references lets this bucket's records be collected before the next
                // bucket loads.
                bucketMatches.clear();
            }

            // Handle "No Details" when no records were written
            if (totalRecordsWritten == 0 && step instanceof TopLevelBaseModuleStep)
            {
                getOutputDocument().writeText(new TextValue("No Details"));
                getOutputDocument().writeBlankLines(1);
            }

            LOG.logInfo(methodName, "Disk-backed batched comparison complete. Write counts: {0}", writeCountsBySource);
            LOG.logInfoExiting(methodName);

            // Results follow pNodeData order.
            return pNodeData.stream()
                    .map(osd -> new OutputStepWriteResult(osd, writeCountsBySource.get(getSourceNameFromOutputData(osd))))
                    .toList();
        }
        finally
        {
            // Clean up all source stores
            sourceStores.values().forEach(GroupedFileDataRecordStore::cleanup);
        }
    }

    /**
     * Computes a comparison key string for a data record based on the comparison key field codes.
     *
     * @param pRecord the data record
     * @param pComparisonKeys the comparison key field codes
     * @return the comparison key as a delimited string
     */
    private String computeComparisonKey(DataRecord pRecord, List<String> pComparisonKeys)
    {
        // With no comparison keys the record identifier is used. A null identifier becomes "", so
        // every such record falls into one shared bucket.
        if (FlexCommonUtils.isEmpty(pComparisonKeys))
        {
            String identifier = pRecord.getRecordIdentifier();
            return identifier != null ? identifier : "";
        }
        StringBuilder sb = new StringBuilder();
        for (String fieldKey : pComparisonKeys)
        {
            // Null field values are skipped along with their delimiter. For example, values "A",
            // null, "B" give "A|||B", and keys ("A", null) and (null, "A") both give "A" and share
            // a bucket. This only decides bucketing; matching inside the bucket is left to
            // DataRecordsMatcher.
            Serializable value = pRecord.getRecordFieldValue(fieldKey, null);
            if (value != null)
            {
                if (sb.length() > 0)
                {
                    sb.append("|||");
                }
                sb.append(value.toString());
            }
        }
        return sb.toString();
    }

    protected List<OutputStepWriteResult> toWriteResults(final List<OutputStepData> pNodeData,
                                                         final List<DataRecordMatch> pRecordsWritten)
    {
        // Collectors.toMap throws IllegalStateException if two nodes share a source name.
        final Map<String, Integer> writeCountsByEnvironment = pNodeData.stream()
                .collect(Collectors.toMap(this::getSourceNameFromOutputData, k -> 0));

        // count the number of times a given environment has data written for a record
        pRecordsWritten.forEach(matchRecord -> matchRecord.getMatchResults().forEach(matchRecordSource -> {
            // Sources missing from a match add nothing to their count.
            if (matchRecordSource.record() != null)
            {
                writeCountsByEnvironment.merge(matchRecordSource.source(), 1, Integer::sum);
            }
        }));

        return pNodeData.stream()
                .map(osd -> new OutputStepWriteResult(osd, writeCountsByEnvironment.get(getSourceNameFromOutputData(osd))))
                .toList();
    }

    protected abstract String getSourceNameFromOutputData(OutputStepData pOutputStepData);

    protected abstract List<DataRecordMatch> getMatchResults(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData);

    protected List<DataRecordMatch> writeComparisonData(List<DataRecordMatch> pResults,
                                                           ProcessGroupStep pProcessGroupStep,
                                                           BaseModuleStep pModuleStep,
                                                           @Nullable BaseModuleStep pParentStep,
                                                           ContainerStyle pContainerStyle)
    {
        return writeComparisonDataInternal(pResults, pProcessGroupStep, pModuleStep, pParentStep, pContainerStyle, true);
    }

    /**
     * Batched version of writeComparisonData that does not write "No Details"
     * when a bucket has no records. The "No Details" case is handled after all buckets
     * are processed if no records were written at all.
     */
    private List<DataRecordMatch> writeComparisonDataBatched(List<DataRecordMatch> pResults,
                                                                ProcessGroupStep pProcessGroupStep,
                                                                BaseModuleStep pModuleStep,
                                                                @Nullable BaseModuleStep pParentStep,
                                                                ContainerStyle pContainerStyle)
    {
        return writeComparisonDataInternal(pResults, pProcessGroupStep, pModuleStep, pParentStep, pContainerStyle, false);
    }

    private List<DataRecordMatch> writeComparisonDataInternal(List<DataRecordMatch> pResults,
                                                                 ProcessGroupStep pProcessGroupStep,
                                                                 BaseModuleStep pModuleStep,
                                                                 @Nullable BaseModuleStep pParentStep,
                                                                 ContainerStyle pContainerStyle,
                                                                 boolean pWriteNoDetailsIfEmpty)
    {
        final String methodName = "writeComparisonDataInternal";
        LOG.logFinestEntering(methodName, pResults, pModuleStep, pContainerStyle);

        // Hidden records are left out of the output and out of the returned list, so write counts
        // only reflect visible records.
        final List<DataRecordMatch> filteredResults = pResults.stream()
                .filter(r -> !shouldHideDataCompareRecord(r, pProcessGroupStep))
                .toList();
        // write out the module header
        if (pModuleStep instanceof SubBaseModuleStep subStep && !filteredResults.isEmpty())
        {
            writeSubStepTitle(subStep, pParentStep, pContainerStyle.getIndentation());
        }
        // no visible records for a top-level step
        else if (pWriteNoDetailsIfEmpty && filteredResults.isEmpty() && pModuleStep instanceof TopLevelBaseModuleStep)
        {
            getOutputDocument().writeText(new TextValue("No Details"));
            getOutputDocument().writeBlankLines(1);
        }

        // actually write the data out
        for (DataRecordMatch compareRecord : filteredResults)
        {
            ((IPresentationalDoc) getOutputDocument()).writeData(toOutputRecord(compareRecord, pProcessGroupStep), pContainerStyle);
            getOutputDocument().writeBlankLines(1);

            final boolean hasChildRecords = compareRecord.hasChildren();
            final BaseModuleStep moduleStep = compareRecord.getBaseModuleStep();
            // write out child record comparisons (if there are any)
            if (FlexCommonUtils.isNotEmpty(moduleStep.getSubSteps()) && hasChildRecords)
            {
                final ContainerStyle.ContainerStyleBuilder childContainerStyle = ContainerStyle.builder();
                if (getOutputConfiguration().shouldIndentChildRecords())
                {
                    // Without this setting children use the builder's default indentation rather
                    // than the parent's.
                    childContainerStyle.withIndentation(pContainerStyle.getIndentation() + 1);
                }

                moduleStep.getSubSteps().forEach(subStep ->
                        writeComparisonData(
                                compareRecord.getChildMatches().getOrDefault(subStep, List.of()),
                                pProcessGroupStep,
                                subStep,
                                pModuleStep,
                                childContainerStyle.build()));
            }
            // write out spacing at the end of the parent step record
            if (moduleStep instanceof TopLevelBaseModuleStep)
            {
                // Each top-level record is followed by three blank lines to separate it from the
                // next.
                getOutputDocument().writeBlankLines(3);
            }
        }

        // Persist comparison results. For batched mode, we accumulate diff stats not reset.
        // summaries/diffs/deficients
        persistComparisonResults(pResults, pProcessGroupStep, pModuleStep);

        LOG.logFinestExiting(methodName);
        return filteredResults;
    }

    private void persistComparisonResults(final List<DataRecordMatch> pResults,
                                          final ProcessGroupStep pProcessGroupStep,
                                          final BaseModuleStep pModuleStep)
    {
        final String methodName = "persistComparisonResults";
        LOG.logFinestEntering(methodName, pResults, pProcessGroupStep, pModuleStep);

        // Counts are added to any earlier totals for the same pair rather than replacing them, so
        // the per-bucket calls of the batched path sum to one summary per step.
        final DifferenceSummaryInput diffSummary = mDiffSummaryInfo
                .computeIfAbsent(Pair.of(pProcessGroupStep, pModuleStep), key -> new DifferenceSummaryInput(pProcessGroupStep, pModuleStep));
        // # of records with different data
        diffSummary.setNumberOfRecordsWithDifferences(diffSummary.getNumberOfRecordsWithDifferences()
                + pResults.stream().filter(record -> !record.isRecordDeficient() && record.hasRecordDifference())
                .filter(record -> !shouldHideDataCompareRecord(record, pProcessGroupStep)).count());

        // # of data differences (i.e. not including whitespace difference)
        diffSummary.setNumberOfDifferences(diffSummary.getNumberOfDifferences()
                + pResults.stream()
                .filter(cr -> !cr.isRecordDeficient())
                .filter(cr -> !shouldHideDataCompareRecord(cr, pProcessGroupStep))
                .mapToLong(cr -> sumVisibleFieldDiffCountsByType(
                        cr, pProcessGroupStep, DataRecordDiff.FieldDiffType.DATA_DIFF))
                .sum());

        // # of whitespace differences (only if reported)
        diffSummary.setNumberOfWhiteSpaceDifferences(mExcludeWhitespaceDifference ? -1
                : diffSummary.getNumberOfWhiteSpaceDifferences() + pResults.stream()
                .filter(cr -> !cr.isRecordDeficient())
                .mapToLong(cr -> sumVisibleFieldDiffCountsByType(
                        cr, pProcessGroupStep, DataRecordDiff.FieldDiffType.WHITESPACE_DIFF))
                .sum());

        // keep track of the # of deficient records
        final DeficientRecordSummaryInput deficientSummary = mDeficientSummaryInfo
                .computeIfAbsent(Pair.of(pProcessGroupStep, pModuleStep), key -> new DeficientRecordSummaryInput(pProcessGroupStep, pModuleStep));
        // For each visible deficient record, every source missing the record gets 1 and sources
        // that have it are passed 0. For example, a record present in A and B but absent in C adds
        // 1 to C only.
        pResults.stream()
                .filter(DataRecordMatch::isRecordDeficient)
                .filter(record -> !shouldHideDataCompareRecord(record, pProcessGroupStep))
                .forEach(record -> record.getMatchResults()
                        .forEach(result -> deficientSummary.incrementNumberOfDeficientRecords(result.source(), result.record() == null ? 1 : 0)));

        LOG.logFinestExiting(methodName);
    }

    private long sumVisibleFieldDiffCountsByType(DataRecordMatch pMatch,
                                                 ProcessGroupStep pProcessGroupStep,
                                                 DataRecordDiff.FieldDiffType pType)
    {
        Map<String, DataRecordDiff.FieldDiffResult> diffResults = pMatch.getDiffResults();
        // allMatch on an empty stream is true, so a match with no present records counts as
        // informational.
        boolean isInformationalRecord = pMatch.getMatchResults().stream()
                .filter(r -> r.record() != null)
                .allMatch(r -> isInformationOnlyRecord(r.record(), pProcessGroupStep));

        long total = 0;
        for (ModuleStepField fieldDef : pMatch.getBaseModuleStep().getDisplayFields())
        {
            Map<String, DataRecord.DataRecordField> sourceFields = pMatch.getSourceFields(fieldDef.getCode());
            // Fields are skipped by the same rule toOutputRecord uses, so the totals agree with
            // what is displayed.
            if (sourceFields.values().stream().allMatch(f -> shouldHideDataRecordField(f, isInformationalRecord)))
            {
                continue;
            }

            DataRecordDiff.FieldDiffResult fieldDiff = diffResults.get(fieldDef.getCode());
            if (fieldDiff != null && fieldDiff.type() == pType && !shouldHideDataCompareRecordField(fieldDef, fieldDiff, pMatch))
            {
                // A null count is treated as zero.
                total += Optional.ofNullable(fieldDiff.count()).orElse(0);
            }
        }
        return total;
    }

    private List<DataRow> toOutputRecord(DataRecordMatch pCompareRecord, ProcessGroupStep pProcessGroupStep)
    {
        String methodName = "toOutputRecord";
        LOG.logFinestEntering(methodName, pCompareRecord);

        // grab the styles used by the values of the different environments
        final Map<String, List<TextStyle>> sourceValueTextStyles = pCompareRecord.getMatchResults().stream()
                .collect(Collectors.toMap(DataRecordMatch.DataRecordMatchResult::source,
                        r -> r.record() != null ? getDataRecordValueStyle(r.record()) : List.of()));
        final Map<String, DataRecordDiff.FieldDiffResult> diffResults = pCompareRecord.getDiffResults();
        final DataRecordMatch.DataRecordMatchResult primarySourceRecord = pCompareRecord.getPrimarySourceResult();
        // multi-col width depends on the number of sources
        int width = OutputUtils.getMultiValueColumnWidth(pCompareRecord.getMatchResults().size());
        boolean isInfomationalRecord = pCompareRecord.getMatchResults().stream()
                .filter(r -> r.record() != null)
                .allMatch(r -> isInformationOnlyRecord(r.record(), pProcessGroupStep));
        // Rows are laid out from the primary source's record, and each field yields one key/value
        // pair per source.
        final List<DataRow> outputRecord = new PortraitOutputRecordMapper(getOutputConfiguration())
                .map(primarySourceRecord.record(), pCompareRecord.getBaseModuleStep(),
                        // now pick apart the key-value from the data record (excluding any fields that should be hidden)
                        recordField -> {
                            final Map<String, DataRecord.DataRecordField> sourceFields = pCompareRecord.getSourceFields(recordField.name());
                            if (sourceFields.values().stream().allMatch(f -> shouldHideDataRecordField(f, isInfomationalRecord)))
                            {
                                return List.of();
                            }
                            // exclude fields from display if they should be hidden
                            final DataRecordDiff.FieldDiffResult fieldDiff = diffResults.get(recordField.name());
                            if (shouldHideDataCompareRecordField(recordField.getFieldDef(), fieldDiff, pCompareRecord))
                            {
                                return List.of();
                            }
                            // write out the source/field value to each column in the row
                            return sourceFields.entrySet().stream()
                                    .map(entry -> Pair.of(
                                            new TextValue(entry.getKey(), mOutputConfiguration.getDataKeyStyle()),
                                            new TextValue(entry.getValue() != null ? entry.getValue().getStringValue() : "")
                                                    .withStyles(sourceValueTextStyles.get(entry.getKey()))
                                                    .withStyle(TextStyle.builder().withWidth(width).build())
                                                    // apply difference text style if applicable
                                                    // (no difference style for information only records)
                                                    .withStyle(isInfomationalRecord ? null : getDiffTextStyle(fieldDiff))))
                                    .toList();
                        });

        LOG.logFinestExiting(methodName);
        return outputRecord;
    }

    protected TextStyle getDiffTextStyle(@Nullable DataRecordDiff.FieldDiffResult pFieldDiff)
    {
        // No difference means no difference style.
        if (pFieldDiff == null)
        {
            return null;
        }

        // The switch expression covers both enum constants with no default, so adding a
        // FieldDiffType will not compile until it is handled here.
        TextStyle whitespaceDifferenceStyle = switch (pFieldDiff.type())
        {
        case WHITESPACE_DIFF -> getOutputConfiguration().getWhitespaceDifferenceStyle();
        case DATA_DIFF -> getOutputConfiguration().getDifferenceFoundStyle();
        };
        return whitespaceDifferenceStyle;
    }

    @Override
    public List<IOutputInstrumentation> getOutputInstrumentation()
    {
        final ArrayList<IOutputInstrumentation> instrumentation = new ArrayList<>(super.getOutputInstrumentation());
        // add deficient/difference instructions for legend generation
        instrumentation.add(new DifferenceSummary(this));
        instrumentation.add(new DeficientRecordSummary(this));
        // add in difference/whitespace values information for the legend generation
        instrumentation.add(new IOutputInstrumentation()
        {
            private static final long serialVersionUID = 6754677663057880271L;

            @Override
            public void setOutputDocument(IOutputDocument pOutputDocument) {}

            @Override
            public void setOutputConfiguration(OutputConfiguration pOutputConfiguration) {}

            @Override
            public void modifyDocLegend(WriteLegendInput pLegend)
            {
                pLegend.getMarkersGroup().addField("Difference Found", new TextValue("", ComparisonStrategy.this.getOutputConfiguration().getDifferenceFoundStyle()));
                pLegend.getMarkersGroup().addField("Whitespace Difference", new TextValue("", ComparisonStrategy.this.getOutputConfiguration().getWhitespaceDifferenceStyle()));
            }
        });
        return instrumentation;
    }

    @Override
    public List<DifferenceSummaryInput> getDifferenceInfo()
    {
        // Returns a copy in insertion order; changes to the list do not reach the stored
        // summaries.
        return new ArrayList<>(mDiffSummaryInfo.values());
    }

    @Override
    public List<DeficientRecordSummaryInput> getDeficientInfo()
    {
        // Returns a copy in insertion order.
        return new ArrayList<>(mDeficientSummaryInfo.values());
    }

    protected boolean shouldHideDataCompareRecord(final DataRecordMatch pCompareDataRecord, final ProcessGroupStep pProcessGroupStep)
    {
        // ask instrumentation to decide how to hide first
        boolean instrumentationHide =  mInstrumentationHandler.run(inst -> inst.shouldHideDataCompareRecord(pCompareDataRecord, pProcessGroupStep), hide -> hide);
        if (instrumentationHide)
        {
            return true;
        }

        // use comparison behavior to determine how to hide this record
        if (mDifferenceBehavior == null)
        {
            // Without a comparison behavior, only instrumentation can hide a record.
            return false;
        }
        // Child records are checked through this same method, so both instrumentation and behavior
        // rules apply at every level.
        return mDifferenceBehavior.shouldHideRecord(pCompareDataRecord, child -> shouldHideDataCompareRecord(child, pProcessGroupStep));
    }

    protected boolean shouldHideDataCompareRecordField(final ModuleStepField pFieldDef, final DataRecordDiff.FieldDiffResult pCompareField,
                                                       final DataRecordMatch pCompareRecord)
    {
        if (mDifferenceBehavior == null)
        {
            // Without a comparison behavior, no field is hidden.
            return false;
        }
        return mDifferenceBehavior.shouldHideRecordField(pFieldDef, pCompareField, pCompareRecord);
    }
}
