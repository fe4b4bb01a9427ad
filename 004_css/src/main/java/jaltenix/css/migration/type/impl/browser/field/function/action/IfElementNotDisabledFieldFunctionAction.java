/*
 * Succeeds when the element with the configured id is not disabled, by negating
 * BrowserDriver.isElementDisabled. The element text is checked and turned into an id selector. No
 * frame is passed, and the context and runner are not consulted.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class IfElementNotDisabledFieldFunctionAction extends BaseBrowserFieldFunctionAction {

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_ELEMENT_NOT_DISABLED";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        return !driver.isElementDisabled(BrowserSelectorUtils.buildSelector(rawBrowserElement, SelectorType.ID));
    }

}
