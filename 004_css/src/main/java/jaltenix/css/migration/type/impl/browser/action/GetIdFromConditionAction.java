/*
 * Waits for an element matched by the element value used as a raw selector, reads its id attribute
 * and stores it in the action's variable only when a variable name is set.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetIdFromConditionAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // The wait comes before the read so the attribute is not fetched before the element exists.
      // The wait and the read still run when no variable name is set.
      pDriver.waitElementExists(buildSelector(pElement, SelectorType.RAW));
      String id = pDriver.getElementAttribute(buildSelector(pElement, SelectorType.RAW), "id");
      if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName())) {
         setVariableValue(id);
      }
   }

   @Override
   public String getActionKey() {
      return "GET_ID_FROM_CONDITION";
   }
}
