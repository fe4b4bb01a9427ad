/*
 * Checks that the element located by its name attribute holds the expected value taken from the
 * action-detail value, and leaves the comparison and any failure to the driver.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class CheckElementEqualValueByNameAction extends BaseBrowserAction {

  private static final FlexLogger LOG = FlexLogger.getLogger(CheckElementEqualValueByNameAction.class.getName());
  
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
      BrowserActionRunner pRunner) {
    // An empty expected value is only logged at fine level and does not stop the step.
    if (FlexCommonUtils.isEmpty(pActionDetailValue)) {
      String message = "Expected value resolved to null";
      LOG.logFine("CHECK_ELEMENT_EQUAL_VALUE_BY_NAME", message);
    }
    // The check still runs after an empty value was logged, passing that empty or null value
    // through. The element is not checked for emptiness before buildSelector, unlike most sibling
    // actions.
    pDriver.checkElementValueEquals(buildSelector(pElement, SelectorType.NAME), pActionDetailValue);
  }

  @Override
  public String getActionKey() {
    return "CHECK_ELEMENT_EQUAL_VALUE_BY_NAME";
  }

}
