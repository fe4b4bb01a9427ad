/*
 * Clicks a button by its text in the current frame. It then resets the runner's frame and tells
 * the driver to switch back to its previous page, running the three steps in that order.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTextCloseLovAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.BUTTON_TEXT);
        pDriver.clickElement(frame, selector);
        pRunner.setCurrentFrame(null);
        // The frame reset comes before the page switch, so the runner holds no frame by the time
        // the driver returns to the previous page.
        pDriver.switchBackToPreviousPage();
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TEXT_CLOSE_LOV";
    }
}
