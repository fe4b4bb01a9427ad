/*
 * Hovers over the element whose id is the element value. Despite the action key, no click or
 * selection is made.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SelectElementByIdAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // SelectorType.ID tells buildSelector to treat the value as an id, so no XPath is written
      // here.
      String selector = buildSelector(pElement, SelectorType.ID);
      pDriver.hoverElement(selector);
   }

   @Override
   public String getActionKey() {
      return "SELECT_ELEMENT_BY_ID";
   }
}
