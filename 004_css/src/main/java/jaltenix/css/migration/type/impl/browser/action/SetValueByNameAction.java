/*
 * Sets or clears a field found by name inside the runner's current frame, using the action detail
 * value as given. An empty value clears the field instead.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class SetValueByNameAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      Frame frame = getCurrentFrame(pRunner);
      String selector = buildSelector(pElement, SelectorType.NAME);

      // Unlike the id actions, no runner resolution happens here: the raw action detail value is
      // tested and written as it is.
      if (FlexCommonUtils.isEmpty(pActionDetailValue)) {
         LOG.logFinest("SetValueByNameAction", "Resolved value empty - clearing element [{0}]", new Object[]{selector});
         pDriver.clearElement(frame, selector);
         return;
      }

      // Keystroke mode is always off for this action.
      pDriver.setElementValue(frame, selector, pActionDetailValue, false);
   }

   @Override
   public String getActionKey() {
      return "SET_VALUE_BY_NAME";
   }

   /**
    * It is declared after the methods, but as a static final field it is set when the class loads,
    * before run can use it.
    */
   private static final FlexLogger LOG = FlexLogger.getLogger(SetValueByNameAction.class.getName());
}
