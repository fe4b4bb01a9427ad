/*
 * Registers the WAIT_PAGE_REFRESH action key with an empty run method. A step using this key is
 * accepted but does no element check, driver call or wait, and returns at once.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitPageRefreshAction extends BaseBrowserAction {
    @Override
    public String getActionKey() {
        return "WAIT_PAGE_REFRESH";
    }

    @Override
    public void run(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, String browserActionValue, BrowserActionRunner browserActionRunner) {
        // No-op.
    }
}
