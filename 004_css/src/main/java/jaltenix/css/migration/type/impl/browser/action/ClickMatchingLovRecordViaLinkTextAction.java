package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * Same matching-record click as {@link ClickMatchingRecordViaLinkTextAction}, then reset the frame
 * and switch back to the previous page.
 */
public class ClickMatchingLovRecordViaLinkTextAction extends ClickMatchingRecordViaLinkTextAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        // If no link is found, super.run throws. The frame reset and page switch below then never
        // happen.
        super.run(pDriver, pCtx, pElement, pActionDetailValue, pRunner);
        // The frame is cleared before switching back, so later steps do not reuse a frame from the
        // page being left.
        pRunner.setCurrentFrame(null);
        pDriver.switchBackToPreviousPage();
    }

    @Override
    public String getActionKey() {
        return "CLICK_MATCHING_LOV_RECORD_VIA_LINK_TEXT";
    }

}
