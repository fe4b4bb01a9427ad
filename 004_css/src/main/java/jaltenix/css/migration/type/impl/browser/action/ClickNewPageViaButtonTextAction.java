/*
 * Clicks a button found by its visible text within the runner's current frame. The click happens
 * after the page has loaded, and the driver then waits for the load that the click triggers.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaButtonTextAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // The element is trimmed and normalize-space collapses the button's whitespace, so ' Save
        // ' matches a padded button; spaces inside the element itself are kept, so 'Save  Now'
        // will not match.
        String selector = "//button[normalize-space(.)=" + xpathLiteral(pElement.trim()) + "]";
        pDriver.waitForLoad();
        pDriver.clickElementAndWaitForLoad(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_NEW_PAGE_VIA_BUTTON_TEXT";
    }
}
