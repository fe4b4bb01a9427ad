/*
 * Sets or clears a field found by id. The runner resolves the final value and selector together
 * from the action detail value and the id selector. An empty value clears the field. Otherwise the
 * value is written, typed as keystrokes when the action detail asks for it, and a date or
 * timestamp field is blurred afterwards.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class SetValueByIdAction extends BaseBrowserAction {
   private static final FlexLogger LOG = FlexLogger.getLogger(SetValueByIdAction.class.getName());

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      // Both the value and the selector come back from the runner, so the selector used below may
      // differ from the one built here.
      ResolvedValue result = pRunner.resolveValueAndSelector(pActionDetailValue, buildSelector(pElement, SelectorType.ID));
      String value = result.value();
      String selector = result.selector();

      if (FlexCommonUtils.isEmpty(value)) {
         //empty value: clear the field instead of setting it
         LOG.logFinest("SetValueByIdAction", "Resolved value empty - clearing element [{0}]", new Object[]{selector});
         pDriver.clearElement(selector);
         return;
      }

      // Boolean.TRUE.equals turns a null flag into false, so a missing setting means no keystroke
      // mode.
      pDriver.setElementValue(selector, value, Boolean.TRUE.equals(pCtx.actionDetail().getSendAsKeystrokes()));

      // The blur runs only after a write, never after a clear.
      if (isDateOrTimestampField(pCtx))  {
         pDriver.blurElement(selector);
      }
   }

   @Override
   public String getActionKey() {
      return "SET_VALUE_BY_ID";
   }


}
