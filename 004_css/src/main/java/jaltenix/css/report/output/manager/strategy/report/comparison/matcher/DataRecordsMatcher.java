package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.DataRecordKeyMatcher;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches the records of several sources by their comparison key. Records with the same key are
 * paired in order; a key a source lacks gives a match with no record for that source. Matches are
 * ordered by the first source holding the key, the primary (first) source first.
 */
public class DataRecordsMatcher
{
    /**
     * The records of one source.
     */
    public record DataRecordSource(String source, List<DataRecord> records)
    {
    }

    private final List<DataRecordSource> mSources;

    public DataRecordsMatcher(List<DataRecordSource> pSources)
    {
        mSources = pSources;
    }

    public List<DataRecordMatch> match()
    {
        // key -> one record list per source
        final Map<String, List<List<DataRecord>>> recordsByKey = new LinkedHashMap<>();
        final Map<BaseModuleStep, List<String>> keysByStep = new LinkedHashMap<>();
        for (int sourceIndex = 0; sourceIndex < mSources.size(); sourceIndex++)
        {
            for (DataRecord record : mSources.get(sourceIndex).records())
            {
                final List<String> keys = keysByStep.computeIfAbsent(record.getStep(), step -> DataRecordKeyMatcher.getComparisonKeys(step, "C"));
                final List<List<DataRecord>> perSource = recordsByKey.computeIfAbsent(DataRecordKeyMatcher.getKey(record, keys), key -> {
                    List<List<DataRecord>> lists = new ArrayList<>();
                    mSources.forEach(s -> lists.add(new ArrayList<>()));
                    return lists;
                });
                perSource.get(sourceIndex).add(record);
            }
        }

        final List<DataRecordMatch> matches = new ArrayList<>();
        for (List<List<DataRecord>> perSource : recordsByKey.values())
        {
            final int depth = perSource.stream().mapToInt(List::size).max().orElse(0);
            for (int i = 0; i < depth; i++)
            {
                final List<DataRecordMatch.DataRecordMatchResult> results = new ArrayList<>();
                for (int sourceIndex = 0; sourceIndex < mSources.size(); sourceIndex++)
                {
                    final List<DataRecord> records = perSource.get(sourceIndex);
                    results.add(new DataRecordMatch.DataRecordMatchResult(mSources.get(sourceIndex).source(), i < records.size() ? records.get(i) : null));
                }
                matches.add(new DataRecordMatch(results));
            }
        }
        return matches;
    }
}
