/*
 * Supplies a name selector to AbstractFindRecordAction. Its code matches
 * FindMatchingRecordViaElementNameAction apart from the action key.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;

public class FindNullRecordViaElementNameAction extends AbstractFindRecordAction {

	@Override
	public String getActionKey() {
		return "FIND_NULL_RECORD_VIA_ELEMENT_NAME";
	}

	@Override
	protected SelectorType getSelectorType() {
		return SelectorType.NAME;
	}
}
