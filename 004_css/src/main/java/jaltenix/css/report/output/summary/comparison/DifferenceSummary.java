/*
 * Builds the closing "Difference Summary" table from the counts an IDifferenceStats supplies: one
 * heading row, then one row per step in the order the stats list gives them. The output manager
 * must set the document and the configuration before onOutputEnd runs, because that method reads
 * both. Nothing is written unless there is at least one step and the document is presentational.
 */
package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes, at the end of a comparison, a table of the difference counts of each step.
 */
public class DifferenceSummary implements IOutputInstrumentation
{
    private static final long serialVersionUID = -6911433000771962094L;

    private final transient IDifferenceStats mStats;
    private transient IOutputDocument mOutputDocument;
    private transient OutputConfiguration mOutputConfiguration;

    public DifferenceSummary(IDifferenceStats pStats)
    {
        mStats = pStats;
    }

    @Override
    public void setOutputDocument(IOutputDocument pOutputDocument)
    {
        mOutputDocument = pOutputDocument;
    }

    @Override
    public void setOutputConfiguration(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
    }

    /**
     * Leaves the legend unchanged; the summary adds no legend entries.
     */
    @Override
    public void modifyDocLegend(WriteLegendInput pLegend)
    {
    }

    /**
     * Runs once output has finished. Heading cells take the data-key style and value cells the
     * data-value style, both from the configuration, so it must already be set.
     */
    @Override
    public void onOutputEnd()
    {
        List<DifferenceSummaryInput> info = mStats.getDifferenceInfo();
        // The pattern binds doc, the same document seen as an IPresentationalDoc, because the
        // table goes through writeData; the heading text and blank lines use the plain document.
        if (info.isEmpty() || !(mOutputDocument instanceof IPresentationalDoc doc))
        {
            return;
        }
        mOutputDocument.writeText(new TextValue("Difference Summary", mOutputConfiguration.getSummaryHeadingStyle()));
        List<DataRow> rows = new ArrayList<>();
        rows.add(new DataRow(heading("Step"), heading("Records With Differences"), heading("Differences"), heading("Whitespace Differences")));
        for (DifferenceSummaryInput input : info)
        {
            // A negative whitespace count is shown as "Not Reported", so -1 gives "Not Reported"
            // while 0 gives "0"; the other counts are always printed as numbers.
            rows.add(new DataRow(value(input.getModuleStep().getName()),
                    value(String.valueOf(input.getNumberOfRecordsWithDifferences())),
                    value(String.valueOf(input.getNumberOfDifferences())),
                    value(input.getNumberOfWhiteSpaceDifferences() < 0 ? "Not Reported" : String.valueOf(input.getNumberOfWhiteSpaceDifferences()))));
        }
        doc.writeData(rows, ContainerStyle.builder().build());
        mOutputDocument.writeBlankLines(2);
    }

    private TextValue heading(String pText)
    {
        return new TextValue(pText, mOutputConfiguration.getDataKeyStyle());
    }

    private TextValue value(String pText)
    {
        return new TextValue(pText, mOutputConfiguration.getDataValueStyle());
    }
}
