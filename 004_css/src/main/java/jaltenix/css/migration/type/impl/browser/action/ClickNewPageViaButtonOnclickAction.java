/*
 * Clicks the button whose onclick attribute contains the action detail value, inside the runner's
 * current frame. It waits for the current page to finish loading first, and the driver then waits
 * for the load that the click starts.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaButtonOnclickAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireActionDetailValue(pActionDetailValue);
        Frame frame = getCurrentFrame(pRunner);
        // contains() matches a substring, so a short value can match several buttons whose onclick
        // text happens to include it.
        String selector = "//button[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]";
        pDriver.waitForLoad();
        pDriver.clickElementAndWaitForLoad(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_NEW_PAGE_VIA_BUTTON_ONCLICK";
    }
}
