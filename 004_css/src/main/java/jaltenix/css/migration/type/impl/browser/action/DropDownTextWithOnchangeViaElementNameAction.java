/*
 * Selects a dropdown option by its visible text through the onchange variant of the driver call,
 * finding the dropdown by its name in the runner's current frame. It then pauses and waits for
 * loading before the action returns.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextWithOnchangeViaElementNameAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_NAME";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = getCurrentFrame(runner);
		driver.selectDropdownByTextWithOnchange(frame, buildSelector(element, SelectorType.NAME), actionDetailValue);
		// A fixed 500 ms pause comes before the load wait. The order is select, then pause, then
		// waitForLoad, the same as in the ID variant.
		driver.waitForTimeout(500);
		driver.waitForLoad();
	}
}
