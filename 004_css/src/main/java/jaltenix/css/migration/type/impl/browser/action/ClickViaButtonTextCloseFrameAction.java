/*
 * Clicks a button by its text inside the current frame and then resets the runner's frame to null,
 * so the frame is left once the button is pressed.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTextCloseFrameAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.BUTTON_TEXT);
        pDriver.clickElement(frame, selector);
        // The frame was already held in a local from the start, so this reset affects only the
        // actions that run after this one.
        pRunner.setCurrentFrame(null);
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TEXT_CLOSE_FRAME";
    }
}
