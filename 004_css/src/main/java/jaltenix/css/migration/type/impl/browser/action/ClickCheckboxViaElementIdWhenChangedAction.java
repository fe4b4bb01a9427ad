/*
 * Unlike the click-based checkbox actions, this one calls driver methods that take no frame, so
 * the runner's current frame is never consulted. When the state differs, it hands the wanted state
 * to the auto-submit helper instead of issuing a plain click.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * OAF checkbox handling. Click via {@link BrowserDriver#setCheckboxWithOafAutoSubmit(String, boolean)}
 * when the checked state does not match {@code actionDetailValue}.
 * Read-only checkboxes are skipped (logged).
 */
public class ClickCheckboxViaElementIdWhenChangedAction extends BaseBrowserAction {
    
    private static final FlexLogger LOG = FlexLogger.getLogger(ClickCheckboxViaElementIdWhenChangedAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Strict parsing: any value other than 'true', ignoring case, asks for an unchecked box,
        // including null and empty.
        boolean expected = Boolean.parseBoolean(pActionDetailValue);
        String selector = buildSelector(pElement, SelectorType.ID);
        // Read-only boxes return before the state is read, so the auto-submit helper is never
        // reached for them.
        if (pDriver.isCheckboxReadOnly(selector)) {
            LOG.logFiner("run", "Skipping read-only checkbox. selector=[{0}] expected=[{1}] action=[SKIP]",
                new Object[]{selector, expected});
            return;
        }
        boolean actual = pDriver.isElementChecked(selector);
        // The target state is passed rather than toggled. For example, a checked box with value
        // 'false' sends false to the driver.
        if (actual != expected) {
            pDriver.setCheckboxWithOafAutoSubmit(selector, expected);
        }
    }

    @Override
    public String getActionKey() {
        return "CLICK_CHECKBOX_VIA_ELEMENT_ID_WHEN_CHANGED";
    }

}
