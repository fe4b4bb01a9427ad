/*
 * Waits for a span whose id contains the trimmed element value, reads that span's full id and
 * always stores it in the action's variable.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetIdFromSpanTextWithPartialIdAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // Only the id attribute is matched here; the span's text plays no part. The XPath goes to
      // the driver as written, without passing through buildSelector.
      String selector = "//span[contains(@id," + xpathLiteral(pElement.trim()) + ")]";
      pDriver.waitElementExists(selector);
      String id = pDriver.getElementAttribute(selector, "id");
      setVariableValue(id);
   }

   @Override
   public String getActionKey() {
      return "GET_ID_FROM_SPAN_TEXT_WITH_PARTIAL_ID";
   }
}
