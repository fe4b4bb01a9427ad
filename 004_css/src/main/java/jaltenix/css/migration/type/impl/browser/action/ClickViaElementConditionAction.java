/*
 * Clicks whatever the element selects, passed through buildSelector as RAW, on the driver's page
 * and without any load wait.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaElementConditionAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        // The element is not trimmed before use, so any surrounding spaces reach buildSelector
        // unchanged.
        pDriver.clickElement(buildSelector(pElement, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_ELEMENT_CONDITION";
    }
}
