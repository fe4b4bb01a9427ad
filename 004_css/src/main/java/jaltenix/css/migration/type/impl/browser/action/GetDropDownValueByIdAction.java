/*
 * Reads the current value of the element with the given ID in the runner's current frame, then
 * stores it with setVariableValue. Unlike the condition-based getters, it stores the value without
 * checking for a variable name.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetDropDownValueByIdAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "GET_DROP_DOWN_VALUE_BY_ID";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = getCurrentFrame(runner);
		// The frame is passed explicitly, so an earlier frame switch decides where the element is
		// looked up.
		String value = driver.getElementValue(frame, buildSelector(element, SelectorType.ID));
		setVariableValue(value);
	}
}
