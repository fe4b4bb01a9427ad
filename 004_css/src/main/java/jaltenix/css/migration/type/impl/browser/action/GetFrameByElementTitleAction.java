/*
 * Switches the runner's working frame to a frame or iframe found by its title attribute.
 * GetFrameActionSupport first resolves the element value. A pipe form gives an iframe-only title
 * selector; otherwise one XPath union covers both frame and iframe tags. After the switch, the
 * same support class uses the outer element to decide whether to move on into a default dialog
 * content.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.GetFrameActionSupport;

public class GetFrameByElementTitleAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // The resolved object carries the outer element text and whether the input used the pipe
      // form; the steps below use only those two facts.
      GetFrameActionSupport.ResolvedFrameElement resolved = GetFrameActionSupport.resolveOuterElement(pElement);
      String outerElement = resolved.getOuterElement();
      String frameSelector;
      if (resolved.isFromPipe()) {
         // pipe form → search iframes only, by title
         frameSelector = GetFrameActionSupport.buildIframeOnlySelector(outerElement, SelectorType.TITLE);
      } else {
         String literal = xpathLiteral(outerElement);
         // For a plain title such as Orders, the same literal goes into both branches of the
         // union, so a frame or an iframe with exactly that title matches.
         frameSelector = "xpath=//frame[@title=" + literal + "] | //iframe[@title=" + literal + "]";
      }
      GetFrameActionSupport.switchToFrame(pDriver, pRunner, frameSelector);
      // Comes after switchToFrame, so it sees whatever runner state that call leaves behind.
      GetFrameActionSupport.maybeSwitchToDefaultDialogContent(pDriver, pRunner, outerElement);
   }

   @Override
   public String getActionKey() {
      return "GET_FRAME_BY_ELEMENT_TITLE";
   }
}
