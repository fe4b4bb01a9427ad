/*
 * Sorts report records into seeded, SYSADMIN and ANONYMOUS classes by their CREATED_BY and
 * LAST_UPDATED_BY values, and splits each class into amended (the last updater differs) and
 * unamended. The constructor reads three run-option flags once. getRecordValueStyle and
 * modifyDocLegend pick and describe a text style per class, and getRunOptionGroupLegendValues
 * reports the show flags. isInformationalRecord and shouldHideRecordInTree use the same classes to
 * mark or hide records. Each overriding method starts from the result of the SeededDataOptions
 * base class and extends it.
 */
package jaltenix.css.oracle.ebs.runoption;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.SeededDataOptions;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Contributes extra annotations/highlights/legend for SYSADMIN and ANONYMOUS user created data.
 */
public class OracleEBSSeededDataOptions extends SeededDataOptions
{
	@Serial
	private static final long serialVersionUID = 961589309331413210L;

	private static final String SYSADMIN_USER = "SYSADMIN";
	private static final String ANONYMOUS_USER = "ANONYMOUS";

	/**
	 * Matching uses exact, case-sensitive equality against CREATED_BY and LAST_UPDATED_BY, so a
	 * name that differs in case or spacing is not treated as seeded.
	 */
	private static final List<String> SEEDED_USER_NAMES = List.of(
			"AUTOINSTALL",
			"INITIAL SETUP",
			"CONCURRENT MANAGER",
			"APPSMGR",
			"SEED",
			"SYSTEM",
			"ORACLE12.0.0",
			"ORACLE12.1.0",
			"ORACLE12.2.0",
			"ORACLE12.3.0",
			"ORACLE12.4.0",
			"ORACLE12.5.0",
			"ORACLE12.6.0",
			"ORACLE12.7.0",
			"ORACLE12.8.0",
			"ORACLE12.9.0",
			"ORACLE_APPS"
	);

	/**
	 * After construction each flag is always true or false, never null.
	 */
	private final Boolean mShowSysadminData;
	private final Boolean mShowAnonymousData;
	private final Boolean mExcludeAmendedSeeded;

	public OracleEBSSeededDataOptions(Map<RunOptionEnum, Serializable> pInputs, RunOptionContext pContext)
	{
		super(pInputs, pContext);
		// An absent key, a null or a non-Boolean value such as the string "true" all give false
		// here.
		mShowSysadminData = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.SHOW_SYSADMIN_DATA));
		mShowAnonymousData = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.SHOW_ANONYMOUS_DATA));
		mExcludeAmendedSeeded = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.EXCLUDE_AMENDED_SEEDED_DATA));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void modifyDocLegend(WriteLegendInput pLegend)
	{
		// Base legend entries come first, then the four marker styles that getRecordValueStyle can
		// return for SYSADMIN and ANONYMOUS records.
		super.modifyDocLegend(pLegend);
		pLegend.getMarkersGroup().addField("SYSADMIN Data", new TextValue("TEXT", getOutputConfiguration().getSysadminTextStyle()));
		pLegend.getMarkersGroup().addField("Amended SYSADMIN Data", new TextValue("TEXT", getOutputConfiguration().getAmendedSysadminTextStyle()));
		pLegend.getMarkersGroup().addField("ANONYMOUS Data", new TextValue("TEXT", getOutputConfiguration().getAnonymousTextStyle()));
		pLegend.getMarkersGroup().addField("Amended ANONYMOUS Data", new TextValue("TEXT", getOutputConfiguration().getAmendedAnonymousTextStyle()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<OutputRunOption.OutputLegendField> getRunOptionGroupLegendValues()
	{
		// The base entries are copied into a new list, so the two flag entries are appended to
		// that copy rather than to the list the base class returned.
		List<OutputRunOption.OutputLegendField> legendValues = new ArrayList<>(super.getRunOptionGroupLegendValues());
		legendValues.add(new OutputRunOption.OutputLegendField("SYSADMIN Data Shown", new TextValue(Boolean.TRUE.equals(mShowSysadminData) ? "Yes" : "No")));
		legendValues.add(new OutputRunOption.OutputLegendField("ANONYMOUS Data Shown", new TextValue(Boolean.TRUE.equals(mShowAnonymousData) ? "Yes" : "No")));
		return legendValues;
	}

	/**
	 * Seeded hiding follows shouldShowSeededData for the step, amended-seeded hiding follows the
	 * exclude flag, and SYSADMIN and ANONYMOUS hiding is the inverse of their show flags. Amended
	 * SYSADMIN or ANONYMOUS records never qualify for hiding here.
	 */
	protected boolean shouldHideRecordInTree(DataRecord pRecord, ProcessGroupStep pProcessGroupStep)
	{
		boolean hideSeededData = !shouldShowSeededData(pProcessGroupStep);
		boolean hideAmendedSeededData = Boolean.TRUE.equals(mExcludeAmendedSeeded);
		boolean hideSysadminData = !Boolean.TRUE.equals(mShowSysadminData);
		boolean hideAnonymousData = !Boolean.TRUE.equals(mShowAnonymousData);
		return allMatchInRecordTree(pRecord, hideSeededData, hideAmendedSeededData, hideSysadminData, hideAnonymousData);
	}

	private boolean allMatchInRecordTree(DataRecord pRecord,
										 boolean pHideSeededData,
										 boolean pHideAmendedSeededData,
										 boolean pHideSysadminData,
										 boolean pHideAnonymousData)
	{
		// A record matches if it falls in any hidden class; for example, with only SYSADMIN
		// hidden, a record created and last updated by SYSADMIN matches, but one created by
		// SYSADMIN and last updated by another user does not.
		boolean result = (pHideSeededData && isUnamendedSeededRecord(pRecord))
				|| (pHideAmendedSeededData && isAmendedSeededRecord(pRecord))
				|| (pHideSysadminData && isUnamendedSysadminRecord(pRecord))
				|| (pHideAnonymousData && isUnamendedAnonymousRecord(pRecord));

		// Because of &&, children are only walked when the record itself matches, and allMatch
		// stops at the first child subtree that does not. A parent with one non-matching
		// descendant is therefore kept.
		if (FlexCommonUtils.isNotEmpty(pRecord.getChildRecords()))
		{
			return result && pRecord.getChildRecords().values().stream()
					.flatMap(Collection::stream)
					.allMatch(r -> allMatchInRecordTree(r, pHideSeededData, pHideAmendedSeededData, pHideSysadminData, pHideAnonymousData));
		}
		// A record with no children is decided by its own classification alone.
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInformationalRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep)
	{
		// Only unamended SYSADMIN or ANONYMOUS records whose show flag is off become
		// informational; amended ones keep their normal status.
		return super.isInformationalRecord(pDataRecord, pProcessGroupStep)
				|| (!Boolean.TRUE.equals(mShowSysadminData) && isUnamendedSysadminRecord(pDataRecord))
				|| (!Boolean.TRUE.equals(mShowAnonymousData) && isUnamendedAnonymousRecord(pDataRecord));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TextStyle getRecordValueStyle(DataRecord pDataRecord)
	{
		// Any non-null style from the base class takes priority over the SYSADMIN and ANONYMOUS
		// styles below.
		TextStyle seededStyle = super.getRecordValueStyle(pDataRecord);
		if (seededStyle != null)
		{
			return seededStyle;
		}

		// At most one of these four checks can hold, because CREATED_BY cannot equal both users
		// and amended versus unamended splits on LAST_UPDATED_BY. A null result means no special
		// style applies.
		if (isAmendedSysadminRecord(pDataRecord))
		{
			return getOutputConfiguration().getAmendedSysadminTextStyle();
		}
		else if (isUnamendedSysadminRecord(pDataRecord))
		{
			return getOutputConfiguration().getSysadminTextStyle();
		}
		else if (isAmendedAnonymousRecord(pDataRecord))
		{
			return getOutputConfiguration().getAmendedAnonymousTextStyle();
		}
		else if (isUnamendedAnonymousRecord(pDataRecord))
		{
			return getOutputConfiguration().getAnonymousTextStyle();
		}
		return null;
	}

	/**
	 * @return true if the record's createdBy user is included in {@link #SEEDED_USER_NAMES}.
	 */
	protected boolean isSeededRecord(DataRecord pRecord)
	{
		// A record with no CREATED_BY value gets the default passed here, which is not a listed
		// name, so it is not seeded.
		String createdUser = pRecord.getRecordFieldValue("CREATED_BY", "");
		return SEEDED_USER_NAMES.contains(createdUser);
	}

	/**
	 * @return true if the record's createdBy user is included in {@link #SEEDED_USER_NAMES} but the lastUpdatedBy user
	 * is not.
	 */
	protected boolean isAmendedSeededRecord(DataRecord pRecord)
	{
		// Example: created by SEED and last updated by any unlisted user gives amended. If it was
		// last updated by SYSTEM instead, the record is unamended, because any listed name counts,
		// not only the creator.
		String updatedUser = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
		return isSeededRecord(pRecord) && !SEEDED_USER_NAMES.contains(updatedUser);
	}

	/**
	 * @return true if the record's createdBy and lastUpdatedBy user are included in {@link #SEEDED_USER_NAMES}.
	 */
	protected boolean isUnamendedSeededRecord(DataRecord pRecord)
	{
		String updatedUser = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
		return isSeededRecord(pRecord) && SEEDED_USER_NAMES.contains(updatedUser);
	}

	protected List<String> getSeededUsersListForLegend()
	{
		// Each name is quoted in list order, for example SEED becomes 'SEED'.
		return SEEDED_USER_NAMES.stream().map(name -> String.format("'%s'", name)).toList();
	}

	private boolean isSysadminRecord(DataRecord pRecord)
	{
		return SYSADMIN_USER.equals(pRecord.getRecordFieldValue("CREATED_BY", ""));
	}

	private boolean isAnonymousRecord(DataRecord pRecord)
	{
		return ANONYMOUS_USER.equals(pRecord.getRecordFieldValue("CREATED_BY", ""));
	}

	/**
	 * @return true if the record's createdBy and lastUpdatedBy user are 'SYSADMIN'.
	 */
	private boolean isUnamendedSysadminRecord(DataRecord pRecord)
	{
		// For a SYSADMIN-created record, exactly one of this method and isAmendedSysadminRecord is
		// true.
		return isSysadminRecord(pRecord) && SYSADMIN_USER.equals(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""));
	}

	/**
	 * @return true if the record's createdBy user is 'SYSADMIN', but the lastUpdatedBy is not.
	 */
	private boolean isAmendedSysadminRecord(DataRecord pRecord)
	{
		return isSysadminRecord(pRecord) && !SYSADMIN_USER.equals(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""));
	}

	/**
	 * @return true if the record's createdBy and lastUpdatedBy user are 'ANONYMOUS'.
	 */
	private boolean isUnamendedAnonymousRecord(DataRecord pRecord)
	{
		// For an ANONYMOUS-created record, exactly one of this method and isAmendedAnonymousRecord
		// is true.
		return isAnonymousRecord(pRecord) && ANONYMOUS_USER.equals(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""));
	}

	/**
	 * @return true if the record's createdBy user is 'ANONYMOUS', but the lastUpdatedBy is not.
	 */
	private boolean isAmendedAnonymousRecord(DataRecord pRecord)
	{
		return isAnonymousRecord(pRecord) && !ANONYMOUS_USER.equals(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""));
	}
}
