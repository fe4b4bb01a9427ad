/*
 * Clicks a button identified by its value through the BUTTON_VALUE selector on the driver's page,
 * not a frame, with no load waits.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonValueAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        // The frameless clickElement overload is used here, while the new-page value action passes
        // the current frame.
        pDriver.clickElement(buildSelector(pElement, SelectorType.BUTTON_VALUE));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_VALUE";
    }
}
