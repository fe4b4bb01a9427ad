/*
 * Leaves a LOV: it clears the runner's current frame, then asks the driver to switch back to the
 * previous page. Because the frame is cleared first, no frame reference from the LOV remains on
 * the runner even if the switch throws.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CloseLovAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        pRunner.setCurrentFrame(null);
        pDriver.switchBackToPreviousPage();
    }

    @Override
    public String getActionKey() {
        return "CLOSE_LOV";
    }
}
