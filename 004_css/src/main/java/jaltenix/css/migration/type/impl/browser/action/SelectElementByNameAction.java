/*
 * Hovers over the element located by name: the element value goes to buildSelector with the NAME
 * selector type, and a hover is the only step taken.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SelectElementByNameAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // Works through the driver's default context; unlike the LOV button action, it passes no
      // frame.
      pDriver.hoverElement(buildSelector(pElement, SelectorType.NAME));
   }

   @Override
   public String getActionKey() {
      return "SELECT_ELEMENT_BY_NAME";
   }
}
