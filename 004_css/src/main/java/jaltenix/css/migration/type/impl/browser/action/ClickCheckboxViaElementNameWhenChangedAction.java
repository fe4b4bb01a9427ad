/*
 * Works like the id-based auto-submit checkbox action, but builds a NAME selector. It uses
 * frameless driver calls, skips read-only boxes, and calls setCheckboxWithOafAutoSubmit only when
 * the current state differs from the wanted one.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Click checkbox by NAME when changed.
 */
public class ClickCheckboxViaElementNameWhenChangedAction extends BaseBrowserAction {
    
    private static final FlexLogger LOG = FlexLogger.getLogger(ClickCheckboxViaElementNameWhenChangedAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Only 'true', ignoring case, yields checked. Any other text, null or empty yields
        // unchecked.
        boolean expected = Boolean.parseBoolean(pActionDetailValue);
        String selector = buildSelector(pElement, SelectorType.NAME);
        // The read-only check comes first, so a locked box is logged and left untouched.
        if (pDriver.isCheckboxReadOnly(selector)) {
            LOG.logFiner("run", "Skipping read-only checkbox. selector=[{0}] expected=[{1}] action=[SKIP]",
                new Object[]{selector, expected});
            return;
        }
        boolean actual = pDriver.isElementChecked(selector);
        // When states match, nothing is sent, so no auto-submit is triggered.
        if (actual != expected) {
            pDriver.setCheckboxWithOafAutoSubmit(selector, expected);
        }
    }

    @Override
    public String getActionKey() {
        return "CLICK_CHECKBOX_VIA_ELEMENT_NAME_WHEN_CHANGED";
    }

}
