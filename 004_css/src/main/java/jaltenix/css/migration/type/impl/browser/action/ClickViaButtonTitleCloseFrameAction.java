/*
 * Clicks a button matched by its title inside the current frame and then sets the runner's frame
 * to null. The click uses the frame read at the start, so the reset applies only to later actions.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTitleCloseFrameAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // This is the same selector call as the plain title click; the only difference is the
        // frame reset that follows.
        String selector = buildSelector(pElement, SelectorType.BUTTON_TITLE);
        pDriver.clickElement(frame, selector);
        pRunner.setCurrentFrame(null);
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TITLE_CLOSE_FRAME";
    }
}
