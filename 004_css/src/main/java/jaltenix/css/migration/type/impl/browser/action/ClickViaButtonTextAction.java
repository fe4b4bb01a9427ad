/*
 * Clicks a button found by its text through the BUTTON_TEXT selector in the runner's current
 * frame. It makes no wait for load and no change to the frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTextAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.BUTTON_TEXT);
        // Because nothing waits for a load, the next action runs against whatever state the page
        // is in right after the click.
        pDriver.clickElement(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TEXT";
    }
}
