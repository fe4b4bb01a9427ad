/*
 * Reports whether any element matches the configured selector text in the runner's current frame.
 * The element text is checked first. It is then turned into a selector by BrowserSelectorUtils
 * with SelectorType.RAW, and BrowserDriver.elementExists decides the result. When no runner is
 * passed, the frame handed to the driver is null. The context and action value are not read.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class IfElementExistByConditionAction extends BaseBrowserFieldFunctionAction {

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_ELEMENT_EXIST_BY_CONDITION";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        Frame frame = browserActionRunner != null ? browserActionRunner.getCurrentFrame() : null;
        String selector = BrowserSelectorUtils.buildSelector(rawBrowserElement, SelectorType.RAW);
        return driver.elementExists(frame, selector);
    }
}
