/*
 * Opens the LOV window through the element whose id exactly equals the trimmed element value,
 * using the driver's openLovWindow.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovByElementIdAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      String selector = "//*[@id=" + xpathLiteral(pElement.trim()) + "]";
      pDriver.openLovWindow(buildSelector(selector, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_BY_ELEMENT_ID";
   }
}
