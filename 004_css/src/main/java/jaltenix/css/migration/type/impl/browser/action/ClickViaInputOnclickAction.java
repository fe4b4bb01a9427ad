/*
 * Clicks an input element whose onclick attribute contains the action detail value. It uses a raw
 * XPath selector and passes no frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaInputOnclickAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        // The search text comes only from the action detail value, wrapped by xpathLiteral. Unlike
        // the element-based clicks, no requireElement check runs, so the element argument is
        // ignored.
        String xpath = "//input[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]";
        pDriver.clickElement(buildSelector(xpath, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_INPUT_ONCLICK";
    }
}
