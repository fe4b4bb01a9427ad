/*
 * Waits for a span whose text equals the trimmed element value, reads its id and always stores
 * that id in the action's variable.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetIdFromSpanTextAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // This is an exact text match: Total matches a span reading Total but not one reading Total
      // due. Only the element value is trimmed, not the page text.
      String selector = "//span[text()=" + xpathLiteral(pElement.trim()) + "]";
      String builtSelector = buildSelector(selector, SelectorType.RAW);
      pDriver.waitElementExists(builtSelector);
      String id = pDriver.getElementAttribute(builtSelector, "id");
      setVariableValue(id);
   }

   @Override
   public String getActionKey() {
      return "GET_ID_FROM_SPAN_TEXT";
   }
}
