/*
 * Clicks a button matched by a substring of its onclick attribute inside the current frame, then
 * clears the runner's frame. Unlike the frameless onclick variant, no load wait is made.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonOnclickCloseFrameAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector("//button[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]", SelectorType.RAW);
        pDriver.clickElement(frame, selector);
        // The frame was read into a local before the click, so this reset only changes what later
        // calls to getCurrentFrame on this runner start from.
        pRunner.setCurrentFrame(null);
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_ONCLICK_CLOSE_FRAME";
    }
}
