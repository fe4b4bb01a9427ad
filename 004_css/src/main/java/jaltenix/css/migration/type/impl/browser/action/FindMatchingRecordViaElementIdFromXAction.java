/*
 * Runs the ID-based record search from a start row computed at run time. The action detail's
 * constant value is evaluated through the context's Groovy function, and the result is parsed as
 * an integer. A missing constant, an empty result or non-numeric text each raise
 * MigrationException.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class FindMatchingRecordViaElementIdFromXAction extends FindMatchingRecordViaElementIdAction {

	@Override
	public String getActionKey() {
		return "FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X";
	}

	@Override
	protected int getStartFrom(ActionDetailContext ctx) {
		String startFrom = ctx.actionDetail().getConstantValue();
		if (FlexCommonUtils.isEmpty(startFrom)) {
			throw new MigrationException("FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X requires ConstantValue");
		}
		Object evaluated = ctx.runGroovy().apply(startFrom);
		// A null evaluation result becomes an empty string, so the next check rejects it.
		startFrom = evaluated != null ? evaluated.toString() : "";
		if (FlexCommonUtils.isEmpty(startFrom)) {
			throw new MigrationException("FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X ConstantValue evaluated to empty");
		}
		try {
			// Whitespace is trimmed before parsing, so " 7 " yields 7, while "3.0" or "abc" fail
			// and are wrapped with the offending text.
			return Integer.parseInt(startFrom.trim());
		} catch (NumberFormatException e) {
			throw new MigrationException("Invalid start row for FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X: "
					+ startFrom, e);
		}
	}
}
