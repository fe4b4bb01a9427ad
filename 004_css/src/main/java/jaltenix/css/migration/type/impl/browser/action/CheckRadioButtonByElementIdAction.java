/*
 * Brings a control, located by id in the runner's current frame, to the checked state named by the
 * action-detail value. The action reads the state first and clicks only when it differs, so a
 * control already in the wanted state is left alone.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class CheckRadioButtonByElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Parsing is lenient: empty means unchecked, and yes/y/no/n are accepted besides
        // true/false.
        boolean expected = parseBooleanValue(pActionDetailValue);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.ID);
        boolean actual = pDriver.isElementChecked(frame, selector);
        // A single click is the only correction made. The state is not read again afterwards.
        if (actual != expected) {
            pDriver.clickElement(frame, selector);
        }
    }

    @Override
    public String getActionKey() {
        return "CHECK_RADIO_BUTTON_BY_ELEMENT_ID";
    }

    /**
     * Example: ' Yes ' trims to 'Yes' and returns true, while 'N' returns false. Other text such
     * as '1' reaches Boolean.parseBoolean, which gives false for it.
     */
    private static boolean parseBooleanValue(String pValue) {
        if (FlexCommonUtils.isEmpty(pValue)) {
            return false;
        }
        String v = pValue.trim();
        if ("true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v) || "n".equalsIgnoreCase(v)) {
            return false;
        }
        return Boolean.parseBoolean(v);
    }

}
