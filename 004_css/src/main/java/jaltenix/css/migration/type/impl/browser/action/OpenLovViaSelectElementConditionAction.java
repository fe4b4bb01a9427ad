/*
 * Opens the LOV window from a select element located by the raw element value, passing the action
 * detail value to the driver along with the selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaSelectElementConditionAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      String value = pActionDetailValue;
      // The value is forwarded exactly as given. How it picks an option and opens the window is up
      // to openLovWindowFromSelect.
      pDriver.openLovWindowFromSelect(buildSelector(pElement, SelectorType.RAW), value);
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_VIA_SELECT_ELEMENT_CONDITION";
   }
}
