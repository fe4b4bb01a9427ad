/*
 * Opens the LOV window through a button whose onclick attribute contains the action detail value.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaButtonOnclickAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      // The element argument is not used; the action detail value alone shapes the selector.
      String value = pActionDetailValue;
      // contains() matches a substring, so a value of cust finds a button whose onclick reads
      // openLov('cust').
      String selector = "//button[contains(@onclick," + xpathLiteral(value) + ")]";
      pDriver.openLovWindow(buildSelector(selector, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_VIA_BUTTON_ONCLICK";
   }
}
