/*
 * Clicks an element found by an XPath that is evaluated inside an element located by id. Both
 * parts arrive together in the element argument, which is split and checked first. The id selector
 * and the XPath are then chained with the Playwright ">>" operator. Unlike the frame-aware actions
 * in this package, no frame is passed to clickElement here.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaElementConditionWithinElementAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        requireElement(pElement);

        // Expects "WITHIN_ELEMENT_ID|CHILD_XPATH", split on the first '|'.
        String[] parts = pElement.split("\\|", 2);
        // With limit 2, "a|b|c" gives ["a", "b|c"], so only a value without any '|' fails this
        // check.
        if (parts.length != 2) {
            throw new MigrationException(
                    "CLICK_VIA_ELEMENT_CONDITION_WITHIN_ELEMENT requires Within Element|Element. Value=["
                            + pElement + "]");
        }
        String withinElementId = parts[0].trim();
        String childXpath = parts[1].trim();
        // Parts are trimmed before this check, so " |x" or "a| " is rejected with the same message
        // as a missing separator.
        if (FlexCommonUtils.isEmpty(withinElementId) || FlexCommonUtils.isEmpty(childXpath)) {
            throw new MigrationException(
                    "CLICK_VIA_ELEMENT_CONDITION_WITHIN_ELEMENT requires Within Element|Element. Value=["
                            + pElement + "]");
        }

        // For example, "panel|.//button" becomes the id selector built for "panel" followed by "
        // >> xpath=.//button".
        String combinedSelector = buildSelector(withinElementId, SelectorType.ID) + " >> xpath=" + childXpath;
        pDriver.clickElement(combinedSelector);
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_ELEMENT_CONDITION_WITHIN_ELEMENT";
    }
}
