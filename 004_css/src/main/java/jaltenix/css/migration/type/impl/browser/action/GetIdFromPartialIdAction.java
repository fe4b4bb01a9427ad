/*
 * Finds an element of a given tag whose id contains a given fragment, waits for it, reads its full
 * id and stores that id when the action has a variable name.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetIdFromPartialIdAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // The pipe is escaped because split takes a regex. A limit of 2 keeps a trailing empty part,
      // so span| fails the check below instead of slipping through with one part.
      String[] parts = pElement.split("\\|", 2);
      // The emptiness checks run on the parts before trimming.
      if (parts.length != 2 || FlexCommonUtils.isEmpty(parts[0]) || FlexCommonUtils.isEmpty(parts[1])) {
         throw new MigrationException("GET_ID_FROM_PARTIAL_ID requires tag|partialId. Value=[" + pElement + "]");
      }
      String tag = parts[0].trim();
      String partialId = parts[1].trim();
      // For span|row_ this builds //span[contains(@id, ...)] with row_ as the literal, so an id
      // such as grid_row_7 would match.
      String selector = buildSelector("//" + tag + "[contains(@id," + xpathLiteral(partialId) + ")]", SelectorType.RAW);
      pDriver.waitElementExists(selector);
      String value = pDriver.getElementAttribute(selector, "id");
      // The lookup and the wait still run when no variable name is set; only storing the id is
      // skipped.
      if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName())) {
         setVariableValue(value);
      }
   }

   @Override
   public String getActionKey() {
      return "GET_ID_FROM_PARTIAL_ID";
   }
}
