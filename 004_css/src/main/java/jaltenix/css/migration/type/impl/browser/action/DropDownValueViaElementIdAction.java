/*
 * Selects a dropdown option by its value attribute, not its visible text, finding the dropdown by
 * ID in the runner's current frame. The value to pick comes from actionDetailValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownValueViaElementIdAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "DROP_DOWN_VALUE_VIA_ELEMENT_ID";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = getCurrentFrame(runner);
		// This runs no pause or load wait, unlike the onchange variant.
		driver.selectDropdownByValue(frame, buildSelector(element, SelectorType.ID), actionDetailValue);
	}
}
