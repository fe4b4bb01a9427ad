/*
 * Clicks an element by its text, with a load wait on each side. The click does not race the
 * previous page load, and the next action does not start mid-navigation.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaLinkTextAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        // A non-empty action detail value wins; otherwise the element argument is used. For
        // example, value "" with element "Save" targets "Save". requireValue then rejects a result
        // that is still empty, with a message naming this action's key.
        String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue) ? pActionDetailValue : pElement;
        requireValue(linkText, String.format("%s resolved to empty value", getActionKey()));
        pDriver.waitForLoad();
        pDriver.clickElement(buildSelector(linkText, SelectorType.TEXT));
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_LINK_TEXT";
    }
}
