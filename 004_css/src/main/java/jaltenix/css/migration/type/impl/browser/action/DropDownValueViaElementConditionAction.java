/*
 * Selects a dropdown option by its value attribute in the runner's current frame. The element
 * string is taken as a RAW selector instead of an ID or a name.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownValueViaElementConditionAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "DROP_DOWN_VALUE_VIA_ELEMENT_CONDITION";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = getCurrentFrame(runner);
		// Here RAW stands where the sibling actions pass ID or NAME. The element text is therefore
		// handed to buildSelector as a condition rather than as a bare identifier.
		driver.selectDropdownByValue(frame, buildSelector(element, SelectorType.RAW), actionDetailValue);
	}
}
