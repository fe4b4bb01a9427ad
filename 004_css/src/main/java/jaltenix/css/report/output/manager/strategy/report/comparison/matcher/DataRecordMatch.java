package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One record as found in each source (null where a source lacks it), with the differences of its
 * fields and the matches of its child records.
 */
public class DataRecordMatch
{
    /**
     * The record of one source, or null.
     */
    public record DataRecordMatchResult(String source, DataRecord record)
    {
    }

    private final List<DataRecordMatchResult> mMatchResults;
    private Map<String, DataRecordDiff.FieldDiffResult> mDiffResults;
    private Map<BaseModuleStep, List<DataRecordMatch>> mChildMatches;

    public DataRecordMatch(List<DataRecordMatchResult> pMatchResults)
    {
        mMatchResults = pMatchResults;
    }

    public List<DataRecordMatchResult> getMatchResults()
    {
        return mMatchResults;
    }

    /**
     * The first source's result that has a record.
     */
    public DataRecordMatchResult getPrimarySourceResult()
    {
        return mMatchResults.stream().filter(r -> r.record() != null).findFirst().orElse(mMatchResults.get(0));
    }

    public BaseModuleStep getBaseModuleStep()
    {
        return getPrimarySourceResult().record().getStep();
    }

    /**
     * Whether any source lacks the record.
     */
    public boolean isRecordDeficient()
    {
        return mMatchResults.stream().anyMatch(r -> r.record() == null);
    }

    /**
     * The field values by source, in source order (null where the source lacks the record or field).
     */
    public Map<String, DataRecord.DataRecordField> getSourceFields(String pFieldCode)
    {
        Map<String, DataRecord.DataRecordField> fields = new LinkedHashMap<>();
        mMatchResults.forEach(r -> fields.put(r.source(), r.record() != null ? r.record().getRecordField(pFieldCode) : null));
        return fields;
    }

    /**
     * Differences of the step's fields among the sources that have the record, by field code.
     */
    public Map<String, DataRecordDiff.FieldDiffResult> getDiffResults()
    {
        if (mDiffResults == null)
        {
            Map<String, DataRecordDiff.FieldDiffResult> diffs = new LinkedHashMap<>();
            for (ModuleStepField field : getBaseModuleStep().getFields())
            {
                List<DataRecord.DataRecordField> values = mMatchResults.stream()
                        .filter(r -> r.record() != null)
                        .map(r -> r.record().getRecordField(field.getCode()))
                        .toList();
                DataRecordDiff.FieldDiffResult diff = DataRecordDiff.diff(values);
                if (diff != null)
                {
                    diffs.put(field.getCode(), diff);
                }
            }
            mDiffResults = diffs;
        }
        return mDiffResults;
    }

    /**
     * Whether a field of the record differs among the sources that have it.
     */
    public boolean hasRecordDifference()
    {
        return !getDiffResults().isEmpty();
    }

    /**
     * The matches of the child records, per sub-step of the record's step.
     */
    public Map<BaseModuleStep, List<DataRecordMatch>> getChildMatches()
    {
        if (mChildMatches == null)
        {
            Map<BaseModuleStep, List<DataRecordMatch>> childMatches = new LinkedHashMap<>();
            List<SubBaseModuleStep> subSteps = Objects.requireNonNullElse(getBaseModuleStep().getSubSteps(), List.of());
            for (SubBaseModuleStep subStep : subSteps)
            {
                List<DataRecordsMatcher.DataRecordSource> sources = new ArrayList<>();
                mMatchResults.forEach(r -> sources.add(new DataRecordsMatcher.DataRecordSource(r.source(),
                        r.record() == null ? List.of() : r.record().getChildRecords().getOrDefault(subStep, List.of()))));
                childMatches.put(subStep, new DataRecordsMatcher(sources).match());
            }
            mChildMatches = childMatches;
        }
        return mChildMatches;
    }

    public boolean hasChildren()
    {
        return getChildMatches().values().stream().anyMatch(l -> !l.isEmpty());
    }

    @Override
    public String toString()
    {
        return "DataRecordMatch{" + mMatchResults + "}";
    }
}
