/*
 * Finds an element by a tag and attribute named in the element value, matching that attribute
 * against the action detail value, and always stores the element's id in the action's variable.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetIdFromElementAttributeAction extends BaseBrowserAction {

   @Override
   public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
      requireElement(pElement);
      // A limit of 2 splits only at the first colon: input:name gives tag input and attribute
      // name, and a:b:c gives attribute b:c. Text without a colon gives one part and fails below.
      String[] parts = pElement.split(":", 2);
      if (parts.length != 2) {
         throw new MigrationException("GET_ID_FROM_ELEMENT_ATTRIBUTE requires Tag:Attribute. Value=[" + pElement + "]");
      }
      String tag = parts[0].trim();
      String attribute = parts[1].trim();
      // This is checked after the element format, so a malformed element is reported before a
      // missing value.
      requireActionDetailValue(pActionDetailValue);
      // For input:name and value user, this builds //input[@name=...] with user as the literal. No
      // wait comes before the read.
      String selector = "//" + tag + "[@" + attribute + "=" + xpathLiteral(pActionDetailValue) + "]";
      String id = pDriver.getElementAttribute(buildSelector(selector, SelectorType.RAW), "id");
      setVariableValue(id);
   }

   @Override
   public String getActionKey() {
      return "GET_ID_FROM_ELEMENT_ATTRIBUTE";
   }
}
