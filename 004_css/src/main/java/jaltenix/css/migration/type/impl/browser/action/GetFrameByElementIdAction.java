/*
 * Switches the runner into a frame identified by ID, delegating the selector choice and the switch
 * to GetFrameActionSupport. The element string is first resolved into an outer element. If it came
 * from a pipe form, an iframe-only selector is built; otherwise the plain ID selector is used.
 * After the switch, the support class may also move into default dialog content.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.GetFrameActionSupport;

public class GetFrameByElementIdAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "GET_FRAME_BY_ELEMENT_ID";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		GetFrameActionSupport.ResolvedFrameElement resolved = GetFrameActionSupport.resolveOuterElement(element);
		String outerElement = resolved.getOuterElement();
		String frameSelector;
		// The pipe form narrows the match to iframe elements, while the plain path uses the
		// generic ID selector from the base class.
		if (resolved.isFromPipe()) {
			frameSelector = GetFrameActionSupport.buildIframeOnlySelector(outerElement, SelectorType.ID);
		} else {
			frameSelector = buildSelector(outerElement, SelectorType.ID);
		}
		GetFrameActionSupport.switchToFrame(driver, runner, frameSelector);
		// This is called after switchToFrame and is given the resolved outer element, not the raw
		// element string.
		GetFrameActionSupport.maybeSwitchToDefaultDialogContent(driver, runner, outerElement);
	}
}
