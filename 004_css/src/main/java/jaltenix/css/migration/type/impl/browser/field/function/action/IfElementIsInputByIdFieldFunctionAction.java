/*
 * Decides whether the element with the configured id is one of a fixed set of tags. It first
 * confirms the element exists in the runner's current frame. It then asks the driver for the
 * element's tag name and checks that name against INPUT_TAGS.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

import java.util.Locale;
import java.util.Set;

public class IfElementIsInputByIdFieldFunctionAction extends BaseBrowserFieldFunctionAction {

    /**
     * Holds lower-case tag names only, and body counts as a match alongside the form controls.
     */
    private static final Set<String> INPUT_TAGS = Set.of("input", "select", "body", "textarea");

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_ELEMENT_IS_INPUT_BY_ID";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);

        Frame frame = browserActionRunner.getCurrentFrame();
        String selector = BrowserSelectorUtils.buildSelector(rawBrowserElement, SelectorType.ID);
        if (!driver.elementExists(frame, selector)) {
            return false;
        }

        // A null tag name gives false. "TEXTAREA" is lower-cased with Locale.ROOT to textarea and
        // matches.
        String tagName = driver.getElementTagName(selector);
        return tagName != null && INPUT_TAGS.contains(tagName.toLowerCase(Locale.ROOT));
    }
}
