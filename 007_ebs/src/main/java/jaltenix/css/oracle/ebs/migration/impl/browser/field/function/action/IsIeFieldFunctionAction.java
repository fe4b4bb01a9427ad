package jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * Field function action that determines if the EBS URL will open in IE.
 */
public class IsIeFieldFunctionAction extends BaseBrowserFieldFunctionAction {

  @Override
  public boolean matches(
      BrowserDriver pDriver,
      ActionDetailContext pContext,
      String pElementLocator,
      BrowserActionRunner pRunner) {
    // Always reports that IE is not in use
    return false;
  }

  @Override
  public String getFieldFunctionActionKey() {
    return "IS_IE";
  }
}
