/*
 * Waits until an element with the configured id exists. It works like the raw-selector wait,
 * except that buildSelector receives SelectorType.ID, so the element text is read as an id. The
 * action value, context and runner are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitElementExistByIdAction extends BaseBrowserAction {

    @Override
    public String getActionKey() {
        return "WAIT_ELEMENT_EXIST_BY_ID";
    }

    @Override
    public void run(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, String browserActionValue, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        driver.waitElementExists(buildSelector(rawBrowserElement, SelectorType.ID));
    }
}
