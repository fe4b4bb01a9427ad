/*
 * Checks that an element exists by passing the step's element text to buildSelector with
 * SelectorType.RAW and handing the result to the driver.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementExistByConditionAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // A missing element is rejected before any selector is built. The action-detail value is
        // never read.
        requireElement(pElement);
        pDriver.checkElementExists(buildSelector(pElement, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CHECK_ELEMENT_EXIST_BY_CONDITION";
    }

}
