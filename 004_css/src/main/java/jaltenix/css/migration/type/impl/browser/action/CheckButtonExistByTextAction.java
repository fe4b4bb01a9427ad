/*
 * Maps the key CHECK_BUTTON_EXIST_BY_TEXT to a browser action whose run does nothing.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckButtonExistByTextAction extends BaseBrowserAction {

    /**
     * Ignores every argument, including a null element or value, so a step with this key finishes
     * without looking at the page.
     */
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // No-op: this action performs no browser interaction.
    }

    @Override
    public String getActionKey() {
        return "CHECK_BUTTON_EXIST_BY_TEXT";
    }

}
