/*
 * Selects a radio button in the current frame. The element is used as a RAW selector, and the
 * action detail value says which option to choose. No load waits are made around the click.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickRadioButtonByElementConditionAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // Only the element is required here; the action detail value goes to
        // clickRadioButtonByValue as given.
        pDriver.clickRadioButtonByValue(frame, buildSelector(pElement, SelectorType.RAW), pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "CLICK_RADIO_BUTTON_BY_ELEMENT_CONDITION";
    }
}
