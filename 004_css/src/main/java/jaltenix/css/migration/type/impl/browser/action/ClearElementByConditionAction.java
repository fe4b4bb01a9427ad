/*
 * Clears the element that the step's element text selects, passing that text to buildSelector as
 * SelectorType.RAW and letting the driver do the clearing.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClearElementByConditionAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // The element is required before the selector is built. The action-detail value is
        // ignored, so nothing is typed after clearing.
        requireElement(pElement);
        pDriver.clearElement(buildSelector(pElement, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLEAR_ELEMENT_BY_CONDITION";
    }

}
