/*
 * Selects a dropdown option in the runner's current frame. The dropdown is located by a raw
 * selector from the element argument, and the action detail value is passed to
 * selectDropdownByText.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextViaElementConditionAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        // Only the element selector is required. The option text is passed without any check, so a
        // null or empty action detail value reaches the driver as it is.
        pDriver.selectDropdownByText(frame, buildSelector(pElement, SelectorType.RAW), pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_TEXT_VIA_ELEMENT_CONDITION";
    }
}
