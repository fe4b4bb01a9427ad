/*
 * Clicks a button identified by its value in the current frame, using the selector that
 * buildSelector makes for SelectorType.BUTTON_VALUE. A load wait comes before the click, and a
 * second wait is tied to the click.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaButtonValueAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // Unlike the title and text variants, the element is handed over untrimmed, so whether
        // spaces are stripped depends on buildSelector.
        String selector = buildSelector(pElement, SelectorType.BUTTON_VALUE);
        pDriver.waitForLoad();
        pDriver.clickElementAndWaitForLoad(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_NEW_PAGE_VIA_BUTTON_VALUE";
    }
}
