/*
 * Runs the same ID-based null-record search as its parent, but always starts from row 1.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.type.ActionDetailContext;

public class FindNullRecordViaElementIdFrom1Action extends FindNullRecordViaElementIdAction {

	@Override
	public String getActionKey() {
		return "FIND_NULL_RECORD_VIA_ELEMENT_ID_FROM_1";
	}

	@Override
	protected int getStartFrom(ActionDetailContext ctx) {
		return 1;
	}
}
