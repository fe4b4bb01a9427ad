/*
 * Clicks an element located by its name attribute within the runner's current frame, after
 * requireElement confirms a name was supplied. Unlike the id click, it neither waits for load nor
 * retries, so a single driver failure ends the action.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaElementNameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        pDriver.clickElement(frame, buildSelector(pElement, SelectorType.NAME));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_ELEMENT_NAME";
    }
}
