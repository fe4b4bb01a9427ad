/*
 * Waits for an element of a given tag whose id contains a given fragment, where the element text
 * is written as tag|partialId. The text is split at the bar and both halves are trimmed and
 * validated. An XPath built from them is then passed to the driver's exist wait as a raw selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class WaitElementExistByPartialIdAction extends BaseBrowserAction {

    @Override
    public String getActionKey() {
        return "WAIT_ELEMENT_EXIST_BY_PARTIAL_ID";
    }

    @Override
    public void run(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, String browserActionValue, BrowserActionRunner browserActionRunner) {
        requireElement(rawBrowserElement);
        // The limit of 2 splits only at the first bar, so "div|a|b" gives tag div and partial id
        // "a|b". A plain "div" gives a single part and is rejected below.
        String[] parts = rawBrowserElement.split("\\|", 2);
        // Both halves are checked after trimming.
        if (parts.length != 2 || FlexCommonUtils.isEmpty(parts[0].trim()) || FlexCommonUtils.isEmpty(parts[1].trim())) {
            throw new MigrationException("WAIT_ELEMENT_EXIST_BY_PARTIAL_ID requires tag|partialId. Value=[" + rawBrowserElement + "]");
        }
        String tagName = parts[0].trim();
        String partialId = parts[1].trim();
        // For "span|order" this builds //span[contains(@id, ...)], with the output of xpathLiteral
        // for "order" as the second argument. The fragment is never concatenated in directly.
        String xpath = "//" + tagName + "[contains(@id," + xpathLiteral(partialId) + ")]";
        driver.waitElementExists(buildSelector(xpath, SelectorType.RAW));
    }
}
