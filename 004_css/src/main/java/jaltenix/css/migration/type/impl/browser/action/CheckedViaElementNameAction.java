/*
 * Does the same as the id-based checked action but locates the checkbox by its name attribute,
 * within the runner's current frame. It skips read-only boxes and clicks only when the current
 * state differs from the wanted one.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Click when the checked state does not match {@code actionDetailValue}.
 * Read-only checkboxes are skipped (logged).
 */
public class CheckedViaElementNameAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(CheckedViaElementNameAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Only 'true', ignoring case, means checked here. Null, empty or 'yes' all give false,
        // unlike the lenient parsing in the radio-button action.
        boolean expected = Boolean.parseBoolean(pActionDetailValue);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.NAME);
        // Checking read-only first means the step ends quietly for a locked box and never reaches
        // the click. The skip is visible only in the finer-level log.
        if (pDriver.isCheckboxReadOnly(frame, selector)) {
            LOG.logFiner("run", "Skipping read-only checkbox. selector=[{0}] expected=[{1}] action=[SKIP]",
                new Object[]{selector, expected});
            return;
        }
        boolean actual = pDriver.isElementChecked(frame, selector);
        // No click happens when the states already match. Running the step twice in a row
        // therefore causes no extra click.
        if (actual != expected) {
            pDriver.clickElement(frame, selector);
        }
    }

    @Override
    public String getActionKey() {
        return "CHECKED_VIA_ELEMENT_NAME";
    }

}
