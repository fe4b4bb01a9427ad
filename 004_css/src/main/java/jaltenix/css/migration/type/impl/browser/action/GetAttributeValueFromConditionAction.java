/*
 * Reads one attribute from an element found by a raw selector, and stores it in the action's
 * variable when a variable name is configured. The element string carries both parts as
 * selector|attribute.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetAttributeValueFromConditionAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "GET_ATTRIBUTE_VALUE_FROM_CONDITION";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		// The split limit of 2 cuts only at the first pipe. For example, "div.x|data-id" gives
		// selector "div.x" and attribute "data-id", and any later pipes stay in the attribute
		// part.
		String[] parts = element.split("\\|", 2);
		// A string with no pipe yields a single part and is rejected here.
		if (parts.length != 2) {
			throw new MigrationException("GET_ATTRIBUTE_VALUE_FROM_CONDITION requires selector|attribute. Value=["
					+ element + "]");
		}
		String selector = parts[0].trim();
		String attribute = parts[1].trim();

		// This driver call takes no frame argument, unlike the frame-based reads used by the
		// dropdown actions.
		String value = driver.getElementAttribute(buildSelector(selector, SelectorType.RAW), attribute);
		// With no variable name, the attribute is still read from the page but the result is
		// dropped.
		if (FlexCommonUtils.isNotEmpty(ctx.actionDetail().getVariableName())) {
			setVariableValue(value);
		}
	}
}
