/*
 * Selects a dropdown option by its visible text, finding the dropdown by its name attribute inside
 * the frame that the runner currently holds. The option text to pick is passed in as
 * actionDetailValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextViaElementNameAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "DROP_DOWN_TEXT_VIA_ELEMENT_NAME";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = getCurrentFrame(runner);
		// Only the selector type differs from the ID-based variant: NAME here, ID there. The frame
		// still comes from the runner.
		driver.selectDropdownByText(frame, buildSelector(element, SelectorType.NAME), actionDetailValue);
	}
}
