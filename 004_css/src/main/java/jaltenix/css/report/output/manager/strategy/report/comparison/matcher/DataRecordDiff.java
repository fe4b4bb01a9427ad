package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;
import java.util.Objects;

/**
 * Compares the values one field has in the matched records of several sources.
 */
public class DataRecordDiff
{
    public enum FieldDiffType
    {
        /** The values differ. */
        DATA_DIFF,
        /** The values differ in whitespace only. */
        WHITESPACE_DIFF
    }

    /**
     * @param count number of sources whose value differs from the first source's value
     */
    public record FieldDiffResult(FieldDiffType type, Integer count)
    {
    }

    private DataRecordDiff()
    {
    }

    /**
     * Compares the shown values of the field in the given records (null where a source lacks the
     * field). Returns null when all are equal.
     */
    public static FieldDiffResult diff(List<DataRecord.DataRecordField> pFields)
    {
        if (pFields.size() < 2)
        {
            return null;
        }
        final String first = toText(pFields.get(0));
        int dataDiffs = 0;
        int whitespaceDiffs = 0;
        for (DataRecord.DataRecordField field : pFields.subList(1, pFields.size()))
        {
            final String other = toText(field);
            if (Objects.equals(first, other))
            {
                continue;
            }
            if (stripWhitespace(first).equals(stripWhitespace(other)))
            {
                whitespaceDiffs++;
            }
            else
            {
                dataDiffs++;
            }
        }
        if (dataDiffs > 0)
        {
            return new FieldDiffResult(FieldDiffType.DATA_DIFF, dataDiffs);
        }
        return whitespaceDiffs > 0 ? new FieldDiffResult(FieldDiffType.WHITESPACE_DIFF, whitespaceDiffs) : null;
    }

    private static String toText(DataRecord.DataRecordField pField)
    {
        return pField == null ? "" : pField.getStringValue();
    }

    private static String stripWhitespace(String pText)
    {
        return pText.replaceAll("\\s+", "");
    }
}
