/*
 * Clicks a button matched by its title attribute in the runner's current frame. It waits for the
 * page to load before the click, and for the load the click starts.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaButtonTitleAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // Only the element is trimmed; the title attribute is compared exactly, so a title with
        // extra spaces or a different case does not match.
        String selector = "//button[@title=" + xpathLiteral(pElement.trim()) + "]";
        pDriver.waitForLoad();
        pDriver.clickElementAndWaitForLoad(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_NEW_PAGE_VIA_BUTTON_TITLE";
    }
}
