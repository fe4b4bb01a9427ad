/*
 * Scrolls the page to the element located by the element value, which is treated as a raw
 * selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ScrollToElementAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      pDriver.scrollToElement(buildSelector(pElement, SelectorType.RAW));
   }

   @Override
   public String getActionKey() {
      // The key reads SCROLL_TO_TARGET_ELEMENT rather than a form of the class name, so search for
      // this string, not the class, when tracing where the action is chosen.
      return "SCROLL_TO_TARGET_ELEMENT";
   }
}
