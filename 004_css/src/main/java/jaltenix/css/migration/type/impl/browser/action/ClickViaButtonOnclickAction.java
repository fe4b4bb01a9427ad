/*
 * Clicks a button whose onclick contains the action detail value on the driver's page rather than
 * in a frame. It waits for load on both sides of the click.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonOnclickAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        // The full XPath is built here from the detail value alone and then passed to
        // buildSelector as RAW; the element is never read.
        String selector = "//button[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]";
        pDriver.waitForLoad();
        pDriver.clickElement(buildSelector(selector, SelectorType.RAW));
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_ONCLICK";
    }
}
