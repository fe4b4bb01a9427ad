/*
 * Clicks an image chosen by its alt text, building an XPath from the trimmed element value and
 * passing it through as a raw selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickImageByAltAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
      BrowserActionRunner pRunner) {
    requireElement(pElement);
    // The alt text is trimmed and passed through xpathLiteral. For example, ' Save ' is compared
    // as 'Save' against the alt attribute, and the action-detail value is ignored.
    String selector = "//img[@alt=" + xpathLiteral(pElement.trim()) + "]";
    pDriver.clickElement(buildSelector(selector, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "CLICK_IMAGE_BY_ALT";
  }

}
