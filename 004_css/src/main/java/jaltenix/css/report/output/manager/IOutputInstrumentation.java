package jaltenix.css.report.output.manager;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.io.Serializable;

/**
 * Takes part in writing a report: adds to the legend, hides records and fields, styles values and
 * may write its own part at the end. Only the first three methods must be implemented.
 */
public interface IOutputInstrumentation extends Serializable
{
    void setOutputDocument(IOutputDocument pOutputDocument);

    void setOutputConfiguration(OutputConfiguration pOutputConfiguration);

    void modifyDocLegend(WriteLegendInput pLegend);

    /**
     * Whether a record (with its children) is left out of the output.
     */
    default boolean shouldFilterDataRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep)
    {
        return false;
    }

    default boolean shouldFilterDataRecordField(DataRecord.DataRecordField pRecordField)
    {
        return false;
    }

    default boolean shouldHideDataCompareRecord(DataRecordMatch pCompareRecord, ProcessGroupStep pProcessGroupStep)
    {
        return false;
    }

    /**
     * An informational record is shown for context only: greyed and not counted as a difference.
     */
    default boolean isInformationalRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep)
    {
        return false;
    }

    /**
     * Style of all values of the record, or null.
     */
    default TextStyle getRecordValueStyle(DataRecord pDataRecord)
    {
        return null;
    }

    /**
     * Style of one field value, or null.
     */
    default TextStyle getRecordFieldValueStyle(DataRecord.DataRecordField pDataRecordField)
    {
        return null;
    }

    /**
     * Called once after all steps are written.
     */
    default void onOutputEnd()
    {
    }
}
