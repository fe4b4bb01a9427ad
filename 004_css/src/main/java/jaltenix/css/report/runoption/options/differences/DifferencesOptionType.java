package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.IComparisonBehavior;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.function.Predicate;

/**
 * DIFFERENCE_OPTION values: what a comparison shows.
 */
public enum DifferencesOptionType implements IComparisonBehavior
{
    /** Every record with every field. */
    SHOW_ALL_RECORDS,
    /** Records that differ or that a source lacks, with all their fields. */
    SHOW_ALL_FIELDS,
    /** Records that differ or that a source lacks, with their identifying and differing fields. */
    SHOW_DIFFERENT_FIELDS;

    @Override
    public boolean shouldHideRecord(DataRecordMatch pMatch, Predicate<DataRecordMatch> pChildHidden)
    {
        if (this == SHOW_ALL_RECORDS || pMatch.isRecordDeficient() || pMatch.hasRecordDifference())
        {
            return false;
        }
        // A record without differences is kept while a child of it is shown.
        return pMatch.getChildMatches().values().stream().flatMap(java.util.List::stream).allMatch(pChildHidden);
    }

    @Override
    public boolean shouldHideRecordField(ModuleStepField pFieldDef, DataRecordDiff.FieldDiffResult pFieldDiff, DataRecordMatch pMatch)
    {
        return this == SHOW_DIFFERENT_FIELDS && pFieldDiff == null && !pMatch.isRecordDeficient()
                && (pFieldDef == null || !FlexCommonUtils.areEqual("I", pFieldDef.getIdentifying()));
    }
}
