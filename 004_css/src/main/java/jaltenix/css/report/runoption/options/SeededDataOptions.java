/*
 * Run option that styles seeded records in the output and decides which of them are filtered or
 * marked informational. The subclass decides what counts as seeded, amended or unamended, and
 * supplies the tree-based hide rule. The show setting is read once in the constructor and drives
 * both the informational check and the legend text. Styles come from the output configuration,
 * which must be set before any styling or legend call.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Marks data the application created itself (seeded): styled, and unless SHOW_SEEDED_DATA hidden
 * where a record and all its children are unamended seeded data. A hidden-kind record kept for a
 * visible child is informational. The plug-in says which records are seeded.
 */
public abstract class SeededDataOptions extends OutputRunOption
{
    private static final long serialVersionUID = -2994263640577003815L;

    private final boolean mShowSeededData;

    protected SeededDataOptions(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext)
    {
        super(pAllOptions, pContext);
        // Only a stored Boolean true turns showing on; an absent option, null or any other value
        // leaves seeded data hidden.
        mShowSeededData = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.SHOW_SEEDED_DATA));
    }

    protected abstract boolean isSeededRecord(DataRecord pRecord);

    protected abstract boolean isAmendedSeededRecord(DataRecord pRecord);

    protected abstract boolean isUnamendedSeededRecord(DataRecord pRecord);

    protected abstract List<String> getSeededUsersListForLegend();

    /**
     * Whether the record, judged with its children, is left out.
     */
    protected abstract boolean shouldHideRecordInTree(DataRecord pRecord, ProcessGroupStep pProcessGroupStep);

    /**
     * Subclasses can override this per step; this base ignores the step and returns the run-wide
     * setting.
     */
    protected boolean shouldShowSeededData(ProcessGroupStep pProcessGroupStep)
    {
        return mShowSeededData;
    }

    @Override
    public boolean shouldFilterDataRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep)
    {
        // Filtering is left wholly to the subclass's tree rule, and the show setting applies here
        // only as far as that rule reads it.
        return shouldHideRecordInTree(pDataRecord, pProcessGroupStep);
    }

    @Override
    public boolean isInformationalRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep)
    {
        // With seeded data hidden, an unamended seeded record is informational; with it shown, no
        // record is informational under this option.
        return !shouldShowSeededData(pProcessGroupStep) && isUnamendedSeededRecord(pDataRecord);
    }

    @Override
    public TextStyle getRecordValueStyle(DataRecord pDataRecord)
    {
        // This check comes first, so a record that both methods accept gets the amended style.
        if (isAmendedSeededRecord(pDataRecord))
        {
            return getOutputConfiguration().getAmendedSeededTextStyle();
        }
        if (isSeededRecord(pDataRecord))
        {
            return getOutputConfiguration().getSeededTextStyle();
        }
        // Records that neither method accepts get null rather than a style.
        return null;
    }

    @Override
    public void modifyDocLegend(WriteLegendInput pLegend)
    {
        super.modifyDocLegend(pLegend);
        // Each marker shows the fixed sample word TEXT in the style it stands for.
        pLegend.getMarkersGroup().addField("Seeded Data", new TextValue("TEXT", getOutputConfiguration().getSeededTextStyle()));
        pLegend.getMarkersGroup().addField("Amended Seeded Data", new TextValue("TEXT", getOutputConfiguration().getAmendedSeededTextStyle()));
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public List<OutputLegendField> getRunOptionGroupLegendValues()
    {
        List<OutputLegendField> values = new ArrayList<>();
        values.add(new OutputLegendField("Seeded Data Shown", new TextValue(mShowSeededData ? "Yes" : "No")));
        // The seeded users are joined with a comma and a space, so users A and B appear as "A, B".
        values.add(new OutputLegendField("Seeded Users", new TextValue(String.join(", ", getSeededUsersListForLegend()))));
        return values;
    }
}
