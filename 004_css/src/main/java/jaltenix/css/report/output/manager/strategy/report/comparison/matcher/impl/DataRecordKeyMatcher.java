package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Matches records by key: the values of the step's comparison fields.
 */
public class DataRecordKeyMatcher
{
    private DataRecordKeyMatcher()
    {
    }

    /**
     * Codes of the fields whose comparison flag equals pComparisonType (e.g. "C"), in field order.
     * Without such fields, the identifying ("I") fields are the key.
     */
    public static List<String> getComparisonKeys(BaseModuleStep pStep, String pComparisonType)
    {
        List<String> keys = pStep.getFields().stream()
                .filter(f -> FlexCommonUtils.areEqual(pComparisonType, f.getComparison()))
                .map(ModuleStepField::getCode)
                .toList();
        if (keys.isEmpty())
        {
            keys = pStep.getFields().stream()
                    .filter(f -> FlexCommonUtils.areEqual("I", f.getIdentifying()))
                    .map(ModuleStepField::getCode)
                    .toList();
        }
        return keys;
    }

    /**
     * The record's key: its key field values joined by "|||" (null values as empty text), or its record
     * identifier when there are no key fields.
     */
    public static String getKey(DataRecord pRecord, List<String> pKeys)
    {
        if (FlexCommonUtils.isEmpty(pKeys))
        {
            return Objects.requireNonNullElse(pRecord.getRecordIdentifier(), "");
        }
        return pKeys.stream()
                .map(key -> pRecord.getRecordFieldValue(key, null))
                .map(value -> Objects.toString(value, ""))
                .collect(Collectors.joining("|||"));
    }
}
