/*
 * Passes the FLEXFIELD_SHOW run option to step data fetches as a replacement token and lists the
 * same value in the run-option legend. The value is read once at construction. The option is valid
 * only when that value is non-empty.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShowFlexFieldCodeMeaningOption extends OutputRunOption
{
	private static final long serialVersionUID = -2845885189651016771L;

	private final String mShowCodeOrMeaning;

	public ShowFlexFieldCodeMeaningOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext)
	{
		super(pAllOptions, pContext);
		// The cast expects a String. A missing option leaves the field null, and isValid then
		// reports the option as invalid.
		mShowCodeOrMeaning = (String) pAllOptions.get(RunOptionEnum.FLEXFIELD_SHOW);
	}

	@Override
	public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pEnvironment)
	{
		// put replaces any earlier value for this token. The raw string is stored as is, with no
		// MetadataTokenKey conversion.
		pFetchContext.getReplacementTokens().put(":CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING", mShowCodeOrMeaning);
	}

	@Override
	public boolean isValid()
	{
		return FlexCommonUtils.isNotEmpty(mShowCodeOrMeaning);
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues()
	{
		return List.of(new OutputLegendField("Flex Field Code or Meaning", new TextValue(mShowCodeOrMeaning)));
	}
}
