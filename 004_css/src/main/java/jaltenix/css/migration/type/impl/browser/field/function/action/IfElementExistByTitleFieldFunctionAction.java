/*
 * Reports whether an element with a given title attribute exists in the current frame. The element
 * is written as title or as tag:title, and without a colon the tag defaults to input. An XPath
 * that compares @title is built, passed through escapeRawXpathText together with the title, and
 * checked with BrowserDriver.elementExists.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class IfElementExistByTitleFieldFunctionAction extends BaseBrowserFieldFunctionAction {

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_ELEMENT_EXIST_BY_TITLE";
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);

        String tagName = "input";
        String title = rawBrowserElement.trim();

        // Only the first colon splits: "span:a:b" gives tag span and title "a:b". The tag is
        // lower-cased, so "BUTTON:Ok" gives button.
        if (rawBrowserElement.contains(":")) {
            String[] parts = rawBrowserElement.split(":", 2);
            tagName = parts[0].trim().toLowerCase();
            title = parts[1].trim();
        }

        // ":Ok" leaves an empty tag and "div:" leaves an empty title, and both cases throw here.
        if (FlexCommonUtils.isEmpty(tagName) || FlexCommonUtils.isEmpty(title)) {
            throw new MigrationException("IF_ELEMENT_EXIST_BY_TITLE requires non-empty tag and title");
        }

        // For "a:Save" this builds //a[@title='Save'], and for plain "Save" it builds
        // //input[@title='Save'].
        String selector = "//" + tagName + "[@title='" + title + "']";
        selector = BrowserSelectorUtils.escapeRawXpathText(selector, title);

        Frame frame = browserActionRunner != null ? browserActionRunner.getCurrentFrame() : null;
        return driver.elementExists(frame, selector);
    }
}
