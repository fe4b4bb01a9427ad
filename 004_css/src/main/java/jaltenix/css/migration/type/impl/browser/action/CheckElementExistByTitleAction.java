/*
 * Checks that an element located by its title exists, by building a TITLE selector from the step's
 * element text and asking the driver.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementExistByTitleAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // The element is required before the selector is built. The action-detail value is
        // ignored.
        requireElement(pElement);
        pDriver.checkElementExists(buildSelector(pElement, SelectorType.TITLE));
    }

    @Override
    public String getActionKey() {
        return "CHECK_ELEMENT_EXIST_BY_TITLE";
    }

}
