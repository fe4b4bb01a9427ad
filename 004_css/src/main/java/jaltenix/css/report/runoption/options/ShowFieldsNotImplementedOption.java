/*
 * Decides whether data-record fields whose string value equals the not-implemented marker are
 * hidden or kept with a distinct style. When SHOW_FIELDS_NOT_IMPLEMENTED is true, marker fields
 * stay and receive the configured not-implemented style. Otherwise they are filtered out. The
 * document legend gains a marker entry with that style in both cases, and the run-option group
 * reports Yes or No.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ShowFieldsNotImplementedOption extends OutputRunOption
{
	private static final long serialVersionUID = -5404300751031220754L;

	private final Boolean mShowFieldsNotImplemented;

	/**
	 * Parameter to represent the String value that will represent that a field is not implemented.
	 */
	public static String FIELD_NOT_IMPLEMENTED_VALUE = "CSS_FIELD_NOT_IMPLEMENTED";

	public ShowFieldsNotImplementedOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext)
	{
		super(pAllOptions, pContext);
		// Boolean.TRUE.equals turns a missing, null or non-Boolean value into false, so the field
		// is never null and hiding is the default.
		mShowFieldsNotImplemented = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.SHOW_FIELDS_NOT_IMPLEMENTED));
	}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend)
	{
		super.modifyDocLegend(pLegend);
		// The entry has empty text so that only the style is visible. It is added whether marker
		// fields are shown or hidden.
		pLegend.getMarkersGroup().addField("Field Not Implemented", new TextValue("", getOutputConfiguration().getFieldNotImplementedStyle()));
	}

	@Override
	public boolean shouldFilterDataRecordField(final @Nullable DataRecord.DataRecordField pRecordField)
	{
		// When marker fields are shown, nothing is filtered here. When they are hidden, a null
		// field is still kept because isFieldNotImplemented returns false for null.
		if (mShowFieldsNotImplemented)
		{
			return false;
		}

		return isFieldNotImplemented(pRecordField);
	}

	@Override
	public TextStyle getRecordFieldValueStyle(DataRecord.DataRecordField pDataRecordField)
	{
		if (mShowFieldsNotImplemented && isFieldNotImplemented(pDataRecordField))
		{
			return getOutputConfiguration().getFieldNotImplementedStyle();
		}
		// Null means this option applies no style to the field.
		return null;
	}

	private boolean isFieldNotImplemented(final @Nullable DataRecord.DataRecordField pDataRecordField)
	{
		// The match is exact and case-sensitive, so "css_field_not_implemented" does not count as
		// the marker.
		return pDataRecordField != null && FIELD_NOT_IMPLEMENTED_VALUE.equals(pDataRecordField.getStringValue());
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues()
	{
		return List.of(new OutputLegendField("Fields Not Implemented Shown", new TextValue(Boolean.TRUE.equals(mShowFieldsNotImplemented) ? "Yes" : "No")));
	}
}
