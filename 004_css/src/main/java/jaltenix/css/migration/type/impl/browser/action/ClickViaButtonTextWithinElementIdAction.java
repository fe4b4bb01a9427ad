/*
 * Clicks a button, found by its text, that sits anywhere below the element with a given id. Both
 * values come from one element string of the form text:id. The string is split and checked before
 * the XPath is built, and the click goes to the driver's page rather than a frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaButtonTextWithinElementIdAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Limit 2 splits at the first colon only: 'Save:toolbar' gives Save and toolbar,
        // 'Save:a:b' gives Save and a:b, and 'Save' gives one part.
        String[] parts = pElement.split(":", 2);
        if (parts.length != 2) {
            // The message quotes the action key, so keep it in step with getActionKey if the key
            // changes.
            throw new MigrationException("CLICK_VIA_BUTTON_TEXT_WITHIN_ELEMENT_ID requires Element:Within Element. Value=[" + pElement + "]");
        }
        String element = parts[0].trim();
        String withinElement = parts[1].trim();
        // Both sides are trimmed first, so 'Save:' or ' :toolbar' reach this check with an empty
        // side.
        if (FlexCommonUtils.isEmpty(element) || FlexCommonUtils.isEmpty(withinElement)) {
            throw new MigrationException("CLICK_VIA_BUTTON_TEXT_WITHIN_ELEMENT_ID requires Element:Within Element. Value=[" + pElement + "]");
        }
        String selector = "//*[@id=" + xpathLiteral(withinElement) + "]/descendant::button[normalize-space(.)=" + xpathLiteral(element) + "]";
        pDriver.clickElement(buildSelector(selector, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_BUTTON_TEXT_WITHIN_ELEMENT_ID";
    }
}
