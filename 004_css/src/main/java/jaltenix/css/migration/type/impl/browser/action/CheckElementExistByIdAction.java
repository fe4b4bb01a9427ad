/*
 * Checks that an element with the given id exists, passing the runner's current frame to the
 * driver so the lookup is made in that frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementExistByIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // The frame is read from the runner at run time. An earlier step that changed the runner's
        // frame therefore decides where this check looks.
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.ID);
        pDriver.checkElementExists(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CHECK_ELEMENT_EXIST_BY_ID";
    }

}
