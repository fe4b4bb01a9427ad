package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Sets the field found by a raw selector, or clears it when the resolved value is empty. The step
 * picks this function itself for a detail with a raw selector element and no browserFunction.
 */
public class SetValueByConditionAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        requireElement(pElement);
        ResolvedValue result = pRunner.resolveValueAndSelector(pActionDetailValue, buildSelector(pElement, SelectorType.RAW));
        if (FlexCommonUtils.isEmpty(result.value())) {
            pDriver.clearElement(result.selector());
            return;
        }
        pDriver.setElementValue(result.selector(), result.value(), Boolean.TRUE.equals(pCtx.actionDetail().getSendAsKeystrokes()));
    }

    @Override
    public String getActionKey() {
        return "SET_VALUE_BY_CONDITION";
    }
}
