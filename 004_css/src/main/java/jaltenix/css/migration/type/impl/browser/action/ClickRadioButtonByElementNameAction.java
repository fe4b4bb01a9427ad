/*
 * Chooses one radio button from a group found by name in the current frame. The action detail
 * value is passed along to pick which option is clicked.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickRadioButtonByElementNameAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // The name selector alone can cover a whole radio group, which is why the value is passed
        // with it rather than clicking the selector directly.
        pDriver.clickRadioButtonByValue(frame, buildSelector(pElement, SelectorType.NAME), pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "CLICK_RADIO_BUTTON_BY_ELEMENT_NAME";
    }
}
