/*
 * Registers the key GET_TR_ELEMENT_BY_ATTRIBUTE_VALUES for a browser action whose run returns at
 * once, leaving the driver, context and runner untouched.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetTrElementByAttributeValuesAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    }

    /**
     * The key is a fixed constant, so every instance reports the same one.
     */
    @Override
    public String getActionKey() {
        return "GET_TR_ELEMENT_BY_ATTRIBUTE_VALUES";
    }
}
