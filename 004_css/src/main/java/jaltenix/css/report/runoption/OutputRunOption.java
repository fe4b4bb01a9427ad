package jaltenix.css.report.runoption;

import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A run option that takes part in the run (as process instrumentation, e.g. adding SQL tokens) and
 * in the output (hiding or styling data), and shows its setting in the legend.
 */
public abstract class OutputRunOption implements IProcessInstrumentation, IOutputInstrumentation
{
    private static final long serialVersionUID = 7313722744127286436L;

    /**
     * A labelled value of the run options section of the legend.
     */
    public record OutputLegendField(String label, TextValue value) implements Serializable
    {
    }

    private transient OutputConfiguration mOutputConfiguration;

    /**
     * Subclasses read their settings from pAllOptions.
     */
    protected OutputRunOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext)
    {
    }

    /**
     * Whether the option's setting can be used; invalid options are left out of the run.
     */
    public abstract boolean isValid();

    public abstract List<OutputLegendField> getRunOptionGroupLegendValues();

    /**
     * Run options write nothing into the document themselves.
     */
    @Override
    public void setOutputDocument(IOutputDocument pOutputDocument)
    {
    }

    @Override
    public void setOutputConfiguration(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
    }

    public OutputConfiguration getOutputConfiguration()
    {
        return mOutputConfiguration;
    }

    /**
     * Adds the option's legend values to the run options section.
     */
    @Override
    public void modifyDocLegend(WriteLegendInput pLegend)
    {
        getRunOptionGroupLegendValues().forEach(field -> pLegend.getRunOptionsGroup().addField(field.label(), field.value()));
    }
}
