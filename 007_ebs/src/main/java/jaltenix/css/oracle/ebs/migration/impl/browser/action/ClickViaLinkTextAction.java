/*
 * Clicks a link found by its visible text, with a page-load wait on each side of the click.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaLinkTextAction extends BaseBrowserAction {
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        // A non-empty action-detail value wins over the element. With element "Next" and an empty
        // value, the link text is "Next". If both are empty, requireValue rejects the action.
        String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue) ? pActionDetailValue : pElement;
        requireValue(linkText, String.format("%s resolved to empty value", getActionKey()));
        // The wait before the click lets the link render, and the wait after it lets the next
        // action see the new page.
        pDriver.waitForLoad();
        pDriver.clickElementUsingJs(buildSelector(linkText, SelectorType.TEXT));
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_LINK_TEXT";
    }
}
