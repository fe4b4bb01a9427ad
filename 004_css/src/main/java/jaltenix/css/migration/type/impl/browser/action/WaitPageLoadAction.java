/*
 * Waits for the page to finish loading by delegating to BrowserDriver.waitForLoad. Neither the
 * element text nor the action value is read, so no element check runs before the wait.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitPageLoadAction extends BaseBrowserAction {

    @Override
    public String getActionKey() {
        return "WAIT_PAGE_LOAD";
    }

    @Override
    public void run(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, String browserActionValue, BrowserActionRunner browserActionRunner) {
        driver.waitForLoad();
    }
}
