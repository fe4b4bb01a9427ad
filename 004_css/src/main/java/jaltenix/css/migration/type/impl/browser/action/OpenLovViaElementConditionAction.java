/*
 * Opens the LOV window through the element located by the element value, used as a raw selector
 * with no XPath built around it.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaElementConditionAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // Because the selector type is RAW, the caller supplies the full selector text.
      // requireElement runs before the driver is reached.
      pDriver.openLovWindow(buildSelector(pElement, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_VIA_ELEMENT_CONDITION";
   }
}
