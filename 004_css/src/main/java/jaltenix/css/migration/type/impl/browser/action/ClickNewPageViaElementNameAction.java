/*
 * Clicks the element found by its name attribute in the runner's current frame. It waits for the
 * page to load first, then clicks and waits for the load that follows.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaElementNameAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // HTML lets several elements share a name, so the name must pick out one control on the
        // page for the click to be unambiguous.
        String selector = buildSelector(pElement, SelectorType.NAME);
        pDriver.waitForLoad();
        pDriver.clickElementAndWaitForLoad(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_NEW_PAGE_VIA_ELEMENT_NAME";
    }
}
