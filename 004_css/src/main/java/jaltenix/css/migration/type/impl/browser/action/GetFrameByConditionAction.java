/*
 * Waits for a frame located by a raw selector and stores it as the runner's current frame. Later
 * actions that call getCurrentFrame then operate inside that frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetFrameByConditionAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "GET_FRAME_BY_CONDITION";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		Frame frame = driver.waitForFrameBySelector(buildSelector(element, SelectorType.RAW));
		// This replaces any frame stored earlier, whereas FindLovViaUrlAction resets it to null.
		runner.setCurrentFrame(frame);
	}
}
