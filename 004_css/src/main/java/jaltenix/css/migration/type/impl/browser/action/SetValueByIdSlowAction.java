/*
 * Sets or clears a field found by id, with the runner resolving the final value and selector.
 * Unlike the plain id action, it always types the value as keystrokes and never blurs the field.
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

public class SetValueByIdSlowAction extends BaseBrowserAction {
   private static final FlexLogger LOG = FlexLogger.getLogger(SetValueByIdSlowAction.class.getName());

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      // The selector returned by the runner, not the one built here, is the one that gets cleared
      // or written.
      ResolvedValue result = pRunner.resolveValueAndSelector(pActionDetailValue, buildSelector(pElement, SelectorType.ID));
      String value = result.value();
      String selector = result.selector();

      if (FlexCommonUtils.isEmpty(value)) {
         //empty value: clear the field instead of setting it
         LOG.logFinest("SetValueByIdSlowAction", "Resolved value empty - clearing element [{0}]", new Object[]{selector});
         pDriver.clearElement(selector);
         return;
      }

      // The keystroke flag is fixed to true, so the action detail's own keystroke setting is never
      // read.
      pDriver.setElementValue(selector, value, true);
   }

   @Override
   public String getActionKey() {
      return "SET_VALUE_BY_ID_SLOW";
   }
}
