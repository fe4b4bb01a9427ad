/*
 * Base for field-function conditions that answer by running a find-record action. On each call,
 * matches asks the subclass for a new find action and runs findAndSetMatchingRecord with the
 * element text read from the context. It then turns the found flag into the result, inverting it
 * if the subclass asks. Subclasses supply the find action and may turn on inversion or
 * action-value resolution.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public abstract class AbstractIfFindRecordFieldFunctionAction extends BaseBrowserFieldFunctionAction {

    protected abstract AbstractFindRecordAction createFindRecordAction();

    protected boolean invertResult() {
        return false;
    }

    protected boolean requiresActionValue() {
        return false;
    }

    @Override
    public boolean matches(BrowserDriver driver, ActionDetailContext ctx, String rawBrowserElement, BrowserActionRunner browserActionRunner) {
        // The action value is resolved through the runner only when requiresActionValue is
        // overridden to return true; otherwise null is passed.
        String actionDetailValue = requiresActionValue() ? browserActionRunner.resolveActionValue(ctx) : null;
        // The element comes from the context's action detail through getRawBrowserElement, not
        // from the rawBrowserElement parameter.
        boolean found = createFindRecordAction().findAndSetMatchingRecord(driver, ctx, getRawBrowserElement(ctx), actionDetailValue, browserActionRunner);
        // With invertResult false the result equals found. With true, a found record yields false
        // and a missing one yields true.
        return invertResult() != found;
    }

    private String getRawBrowserElement(final ActionDetailContext ctx) {
        final String raw = ctx.actionDetail().getBrowserElement();
        if (raw == null)
            return null;

        String element = raw.trim();
        // Strips one pair of surrounding double quotes: ' "abc" ' trims to "abc" with quotes, then
        // becomes abc. A lone quote character has length 1 and is kept.
        if (element.length() >= 2 && element.startsWith("\"") && element.endsWith("\""))
            element = element.substring(1, element.length() - 1);

        return element.trim();
    }
}
