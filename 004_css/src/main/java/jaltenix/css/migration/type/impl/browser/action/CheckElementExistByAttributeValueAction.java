/*
 * Turns one step into an existence check on the page. The element field is split into two parts
 * and trimmed, then joined with the quoted action-detail value into one XPath. That XPath is
 * logged at fine level and handed to the driver.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Element value is <b>tag</b> + <b>attribute</b> separated by pipe ({@code tag|attribute}).
 * Action-detail value is the attribute value; verification is that
 * {@code //tag[@attribute='value']} exists.
 */
public class CheckElementExistByAttributeValueAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(CheckElementExistByAttributeValueAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        // A limit of 2 splits on the first pipe only, so 'input|data-x|y' gives tag 'input' and
        // attribute 'data-x|y'. A value with no pipe yields a single part and is rejected below.
        String[] parts = pElement.split("\\|", 2);
        if (parts.length != 2) {
            throw new MigrationException(
                "CHECK_ELEMENT_EXIST_BY_ATTRIBUTE_VALUE requires tag|attribute. Value=[" + pElement + "]");
        }
        String tag = parts[0].trim();
        String attribute = parts[1].trim();
        // The value is checked only after the element has been parsed, so a malformed element
        // fails first even when the value is also missing.
        requireActionDetailValue(pActionDetailValue);
        // Example: element 'input | name' with value 'q' trims to tag 'input' and attribute
        // 'name', giving //input[@name=…] with 'q' passed through xpathLiteral.
        String selector = "//" + tag + "[@" + attribute + "=" + xpathLiteral(pActionDetailValue) + "]";
        LOG.logFine("CHECK_ELEMENT_EXIST_BY_ATTRIBUTE_VALUE", "Resolved selector=[{0}]", new Object[]{selector});
        pDriver.checkElementExists(selector);
    }

    @Override
    public String getActionKey() {
        return "CHECK_ELEMENT_EXIST_BY_ATTRIBUTE_VALUE";
    }
}
