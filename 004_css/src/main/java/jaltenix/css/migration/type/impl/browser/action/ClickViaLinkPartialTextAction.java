/*
 * Clicks an anchor whose text contains the element argument. It uses a raw XPath and passes no
 * frame.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaLinkPartialTextAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        requireElement(pElement);
        // Unlike the href and onclick variants, the search text here comes from the trimmed
        // element argument. contains(text(), ...) tests only the anchor's first direct text node,
        // so text inside a child element does not match.
        String xpath = "//a[contains(text()," + xpathLiteral(pElement.trim()) + ")]";
        pDriver.clickElement(buildSelector(xpath, SelectorType.RAW));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_LINK_PARTIAL_TEXT";
    }
}
