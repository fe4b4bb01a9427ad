package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;

import java.util.function.Predicate;

/**
 * Which compared records and fields a comparison shows.
 */
public interface IComparisonBehavior
{
    /**
     * @param pChildHidden tells whether a child match is hidden
     */
    boolean shouldHideRecord(DataRecordMatch pMatch, Predicate<DataRecordMatch> pChildHidden);

    boolean shouldHideRecordField(ModuleStepField pFieldDef, DataRecordDiff.FieldDiffResult pFieldDiff, DataRecordMatch pMatch);
}
