/*
 * Verifies that no element with the given id is present by asking the driver to wait for its
 * absence, rather than testing once.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementNotExistByIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // The element is required before the selector is built. The action-detail value is not
        // used.
        requireElement(pElement);
        pDriver.waitElementNotExists(buildSelector(pElement, SelectorType.ID));
    }

    @Override
    public String getActionKey() {
        return "CHECK_ELEMENT_NOT_EXIST_BY_ID";
    }

}
