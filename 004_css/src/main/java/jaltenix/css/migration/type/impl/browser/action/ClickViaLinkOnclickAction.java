/*
 * Clicks an anchor whose onclick attribute contains the action detail value. It uses a raw XPath
 * selector and passes no frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaLinkOnclickAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        // Same form as the input-onclick action except for the a tag. The value is wrapped by
        // xpathLiteral, and the element argument is not checked or used.
        String xpath = "//a[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]";
        pDriver.clickElement(buildSelector(xpath, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_LINK_ONCLICK";
    }
}
