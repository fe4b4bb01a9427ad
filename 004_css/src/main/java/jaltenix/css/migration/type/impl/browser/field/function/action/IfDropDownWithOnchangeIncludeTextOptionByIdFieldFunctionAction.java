/*
 * Tests whether a dropdown, located by element id, has an option that contains the resolved action
 * value. The current frame is taken from the runner when one is given. BrowserSelectorUtils turns
 * the id into a selector, and BrowserDriver.dropdownContainsText does the comparison; its answer
 * is returned unchanged.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class IfDropDownWithOnchangeIncludeTextOptionByIdFieldFunctionAction extends BaseBrowserFieldFunctionAction {

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_DROP_DOWN_WITH_ONCHANGE_INCLUDE_TEXT_OPTION_BY_ID";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        Frame frame = browserActionRunner != null ? browserActionRunner.getCurrentFrame() : null;
        // The text searched for comes from the runner's resolveActionValue for this context, not
        // from a raw action value parameter.
        return driver.dropdownContainsText(
                frame,
                BrowserSelectorUtils.buildSelector(rawBrowserElement, SelectorType.ID),
                browserActionRunner.resolveActionValue(ctx)
        );
    }
}
