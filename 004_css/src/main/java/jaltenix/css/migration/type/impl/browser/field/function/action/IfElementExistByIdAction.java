/*
 * Reports whether an element with the configured id exists in the runner's current frame. The
 * element text is checked, converted to an id selector with BrowserSelectorUtils, and passed with
 * that frame to BrowserDriver.elementExists. The driver's result is returned as is, and the
 * context and action value are ignored.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class IfElementExistByIdAction extends BaseBrowserFieldFunctionAction {

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_ELEMENT_EXIST_BY_ID";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);

        Frame frame = browserActionRunner.getCurrentFrame();
        String selector = BrowserSelectorUtils.buildSelector(rawBrowserElement, SelectorType.ID);
        return driver.elementExists(frame, selector);
    }
}
