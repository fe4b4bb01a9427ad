/*
 * Clears the element located by id, building an ID selector from the step's element text and
 * handing it to the driver.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClearElementByIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // A missing element is rejected before the selector is built. The action-detail value is
        // not read.
        requireElement(pElement);
        pDriver.clearElement(buildSelector(pElement, SelectorType.ID));
    }

    @Override
    public String getActionKey() {
        return "CLEAR_ELEMENT_BY_ID";
    }

}
