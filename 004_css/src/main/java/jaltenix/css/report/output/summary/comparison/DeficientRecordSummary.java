/*
 * Instrumentation that writes a table when output ends: a heading, then one row per step and
 * source with the count of records that source lacks, taken from the IDeficientStats passed to the
 * constructor. onOutputEnd uses both the document and the configuration, so setOutputDocument and
 * setOutputConfiguration have to be called first.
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
import java.util.Map;

/**
 * Writes, at the end of a comparison, per step and source how many records the source lacks.
 */
public class DeficientRecordSummary implements IOutputInstrumentation
{
    private static final long serialVersionUID = 1781093625474516411L;

    /**
     * All three fields are transient, so none of them survives serialization; the stats are set
     * only by the constructor.
     */
    private final transient IDeficientStats mStats;
    private transient IOutputDocument mOutputDocument;
    private transient OutputConfiguration mOutputConfiguration;

    public DeficientRecordSummary(IDeficientStats pStats)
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

    @Override
    public void modifyDocLegend(WriteLegendInput pLegend)
    {
    }

    @Override
    public void onOutputEnd()
    {
        List<DeficientRecordSummaryInput> info = mStats.getDeficientInfo();
        // Nothing is written when the stats list is empty or when the document cannot write
        // tables.
        if (info.isEmpty() || !(mOutputDocument instanceof IPresentationalDoc doc))
        {
            return;
        }
        mOutputDocument.writeText(new TextValue("Records Missing From Source", mOutputConfiguration.getSummaryHeadingStyle()));
        List<DataRow> rows = new ArrayList<>();
        rows.add(new DataRow(heading("Step"), heading("Source"), heading("Missing Records")));
        // There is one row per step and source pair, in the order of the stats list and of each
        // count map.
        for (DeficientRecordSummaryInput input : info)
        {
            for (Map.Entry<String, Long> count : input.getNumberOfDeficientRecords().entrySet())
            {
                // The map key is written as the source name and the count as its decimal text.
                rows.add(new DataRow(value(input.getModuleStep().getName()), value(count.getKey()), value(String.valueOf(count.getValue()))));
            }
        }
        doc.writeData(rows, ContainerStyle.builder().build());
        // Two blank lines separate the summary from what is written after it.
        mOutputDocument.writeBlankLines(2);
    }

    /**
     * Heading cells use the data key style and value cells the data value style.
     */
    private TextValue heading(String pText)
    {
        return new TextValue(pText, mOutputConfiguration.getDataKeyStyle());
    }

    private TextValue value(String pText)
    {
        return new TextValue(pText, mOutputConfiguration.getDataValueStyle());
    }
}
