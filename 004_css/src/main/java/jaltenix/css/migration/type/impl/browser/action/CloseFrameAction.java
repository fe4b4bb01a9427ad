/*
 * Clears the runner's current frame by setting it to null. Later actions that call getCurrentFrame
 * then receive null instead of the frame selected earlier. No driver call is made.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CloseFrameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        pRunner.setCurrentFrame(null);
    }

    @Override
    public String getActionKey() {
        return "CLOSE_FRAME";
    }
}
