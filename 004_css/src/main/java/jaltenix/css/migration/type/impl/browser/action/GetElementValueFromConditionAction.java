/*
 * Reads the value of an element located by a raw selector, and stores it in the action's variable
 * only when a variable name is configured.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetElementValueFromConditionAction extends BaseBrowserAction {

	@Override
	public String getActionKey() {
		return "GET_ELEMENT_VALUE_FROM_CONDITION";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		requireElement(element);
		// This overload takes no frame, so the frame stored by earlier GET_FRAME actions is not
		// passed in.
		String value = driver.getElementValue(buildSelector(element, SelectorType.RAW));
		// With no variable name, the value is read but then discarded.
		if (FlexCommonUtils.isNotEmpty(ctx.actionDetail().getVariableName())) {
			setVariableValue(value);
		}
	}
}
