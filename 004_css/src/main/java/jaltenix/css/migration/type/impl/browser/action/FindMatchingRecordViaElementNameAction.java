/*
 * Plugs a name selector into AbstractFindRecordAction, which runs the record search. The start row
 * is left to the base class.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;

public class FindMatchingRecordViaElementNameAction extends AbstractFindRecordAction {

	@Override
	public String getActionKey() {
		return "FIND_MATCHING_RECORD_VIA_ELEMENT_NAME";
	}

	@Override
	protected SelectorType getSelectorType() {
		return SelectorType.NAME;
	}
}
