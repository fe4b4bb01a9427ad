/*
 * Accepts the DO_ONCHANGE_VIA_ELEMENT_ID key with an empty run. There is no driver call, frame
 * lookup or element check, so even a missing element argument passes without error.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DoOnchangeViaElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
    }

    @Override
    public String getActionKey() {
        return "DO_ONCHANGE_VIA_ELEMENT_ID";
    }
}
