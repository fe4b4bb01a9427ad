/*
 * Clicks a button matched through the BUTTON_TITLE selector within the runner's current frame. It
 * makes no load wait and does not change the frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTitleAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // The element is passed untrimmed, unlike the new-page title action, which trims it before
        // building its own XPath.
        pDriver.clickElement(frame, buildSelector(pElement, SelectorType.BUTTON_TITLE));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TITLE";
    }
}
