/*
 * Runs the name-based record search from row 1. It extends AbstractFindRecordAction directly, not
 * the name-based action, so it sets both the selector type and the start row itself.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;

public class FindMatchingRecordViaElementNameFrom1Action extends AbstractFindRecordAction {

	@Override
	public String getActionKey() {
		return "FIND_MATCHING_RECORD_VIA_ELEMENT_NAME_FROM_1";
	}

	@Override
	protected SelectorType getSelectorType() {
		return SelectorType.NAME;
	}

	@Override
	protected int getStartFrom(ActionDetailContext ctx) {
		return 1;
	}
}
