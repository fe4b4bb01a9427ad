/*
 * Clicks an anchor whose href contains the action detail value, using a raw XPath selector passed
 * to clickElement without a frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaHrefPartialAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        // The value goes through xpathLiteral rather than being concatenated raw. The element
        // argument is neither used nor checked, so only the action detail value drives the match.
        String xpath = "//a[contains(@href," + xpathLiteral(pActionDetailValue) + ")]";
        pDriver.clickElement(buildSelector(xpath, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_HREF_PARTIAL";
    }
}
