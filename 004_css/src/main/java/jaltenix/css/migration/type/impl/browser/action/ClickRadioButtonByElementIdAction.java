/*
 * Clicks the radio button with the given id directly in the current frame. The action detail value
 * is not read, so the id alone picks the option.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickRadioButtonByElementIdAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.ID);
        // Here the id names the input itself, so a plain click is made instead of choosing by
        // value as the name and condition variants do.
        pDriver.clickElement(frame, selector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_RADIO_BUTTON_BY_ELEMENT_ID";
    }
}
