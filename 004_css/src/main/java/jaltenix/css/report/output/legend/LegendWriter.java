/*
 * Builds the legend as a list of rows and hands it to the document's legend part in one
 * writeLegend call. Subclasses decide which sections go in and supply the run type, while the
 * helpers here turn a section into a centred heading row plus label/value rows.
 */
package jaltenix.css.report.output.legend;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes a legend: a run info section (run type, date) plus what the subclass adds.
 */
public abstract class LegendWriter
{
    protected final IDocLegend mDocLegend;
    protected final OutputConfiguration mOutputConfiguration;

    protected LegendWriter(IDocLegend pDocLegend, OutputConfiguration pOutputConfiguration)
    {
        mDocLegend = pDocLegend;
        mOutputConfiguration = pOutputConfiguration;
    }

    public void write()
    {
        mDocLegend.writeLegend(toLegendInput());
    }

    protected abstract List<DataRow> toLegendInput();

    /**
     * Name of the kind of run, e.g. "Data Migration".
     */
    protected abstract String getRunType();

    protected WriteLegendInput.LegendContentGroup createRunInfoSection()
    {
        WriteLegendInput.LegendContentGroup runInfo = new WriteLegendInput.LegendContentGroup("Run Info");
        runInfo.addField("Run Type", getLegendValueElement(getRunType()));
        // The run date is the current time in the configured history timezone, formatted with the
        // configured default date-time format.
        runInfo.addField("Run Date", getLegendValueElement(mOutputConfiguration.getDefaultDateTimeFormat()
                .format(java.time.ZonedDateTime.now(java.time.ZoneId.of(mOutputConfiguration.getHistoryFieldsTimezoneId())))));
        return runInfo;
    }

    protected TextValue getLegendValueElement(String pValue)
    {
        return new TextValue(pValue, mOutputConfiguration.getDataValueStyle());
    }

    protected List<TextValue> createLegendRow(String pLabel, TextValue pValue)
    {
        // A two-cell row: the label in the data label style, then the value as given.
        return List.of(new TextValue(pLabel, mOutputConfiguration.getDataLabelStyle()), pValue);
    }

    /**
     * A centred heading row followed by one row per field.
     */
    protected List<DataRow> toRows(WriteLegendInput.LegendContentGroup pGroup)
    {
        List<DataRow> rows = new ArrayList<>();
        // An empty section yields no rows at all, not even its heading.
        if (pGroup.getFields().isEmpty())
        {
            return rows;
        }
        // from() copies the configured heading style, so centring the title here leaves the
        // configuration's style unchanged.
        rows.add(new DataRow(new TextValue(pGroup.getTitle(), TextStyle.from(mOutputConfiguration.getDataSectionHeadingStyle())
                .withAlignment(ElementStyle.ElementAlignment.CENTER).build())));
        // The fields map keeps insertion order, so rows follow the order in which addField was
        // called.
        for (Map.Entry<String, TextValue> field : pGroup.getFields().entrySet())
        {
            rows.add(new DataRow(createLegendRow(field.getKey(), field.getValue())));
        }
        return rows;
    }
}
