/*
 * Clicks a button found by its text inside the runner's current frame, then clears that frame and
 * returns the driver to the previous page.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SelectLovViaButtonTextAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      Frame frame = getCurrentFrame(pRunner);
      String selector = buildSelector(pElement, SelectorType.BUTTON_TEXT);
      pDriver.clickElement(frame, selector);
      // The frame is reset before the page switch, so later actions do not target a frame that
      // belongs to the page just left.
      pRunner.setCurrentFrame(null);
      pDriver.switchBackToPreviousPage();
   }

   @Override
   public String getActionKey() {
      return "SELECT_LOV_VIA_BUTTON_TEXT";
   }
}
