/*
 * Opens the LOV window through an anchor whose href contains the action detail value. The element
 * argument is not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaHrefPartialAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      String value = pActionDetailValue;
      // This is a substring match: lookup.do would match an href such as /app/lookup.do?field=3,
      // and any anchor holding it qualifies.
      String selector = "//a[contains(@href," + xpathLiteral(value) + ")]";
      pDriver.openLovWindow(buildSelector(selector, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      return "OPEN_LOV_VIA_HREF_PARTIAL";
   }
}
