/*
 * Waits until an element exists in the browser, using the configured element text as a raw
 * selector. After the element check, the text goes to buildSelector with SelectorType.RAW, and the
 * result goes to BrowserDriver.waitElementExists. The action value and the context are not read.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitElementExistByConditionAction extends BaseBrowserAction {

    @Override
    public String getActionKey() {
        return "WAIT_ELEMENT_EXIST_BY_CONDITION";
    }

    @Override
    public void run(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, String browserActionValue, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        driver.waitElementExists(buildSelector(rawBrowserElement, SelectorType.RAW));
    }
}
