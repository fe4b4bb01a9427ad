package jaltenix.css.migration.type.impl.browser;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Base class for browser field-function actions.
 * <p>Unlike {@link BaseBrowserAction}, subclasses are keyed by a field-function string
 * rather than an action key.</p>
 *
 */
public abstract class BaseBrowserFieldFunctionAction
{

    /**
     * Returns the fieldFunction key this action handles.
     */
    public abstract String getFieldFunctionActionKey();

    /**
     * Returns true if this action can handle the given detail context.
     */
    public abstract boolean matches(
            BrowserDriver pDriver,
            ActionDetailContext pDetailContext,
            String pInputElement,
            BrowserActionRunner pRunner
    );

    /**
     * Fails fast when an action receives no element. The message carries the field-function key,
     * so the failing action can be identified.
     */
    protected void requireElement(String pElement)
    {
        requireValue(pElement, String.format("%s called with empty element", getFieldFunctionActionKey()));
    }

    /**
     * Throws MigrationException whenever FlexCommonUtils.isEmpty reports the value empty;
     * otherwise it has no effect.
     */
    protected void requireValue(String pValue, String pMessageWhenEmpty)
    {
        if (FlexCommonUtils.isEmpty(pValue))
        {
            throw new MigrationException(pMessageWhenEmpty);
        }

    }

}
