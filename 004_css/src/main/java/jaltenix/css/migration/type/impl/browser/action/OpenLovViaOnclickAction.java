/*
 * Opens the LOV window through any element whose onclick attribute contains the action detail
 * value. The element argument is not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaOnclickAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      String value = pActionDetailValue;
      // The wildcard tag makes this broader than the button-only variant: links, images or divs
      // with a matching onclick qualify too.
      String selector = "//*[contains(@onclick," + xpathLiteral(value) + ")]";
      pDriver.openLovWindow(buildSelector(selector, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_VIA_ONCLICK";
   }
}
