package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.type.ActionDetailContext;

/**
 * Callback interface providing browser actions access to shared utility methods from the runner.
 *
 */
public interface BrowserActionRunner
{

    /**
     * Resolves the value of an action.
     *
     * @param pDetailContext the action detail context
     * @return the resolved string value, or null
     */
    String resolveActionValue(ActionDetailContext pDetailContext);

    /**
     * Resolves a value and selector.
     *
     * @param pValue    the raw value
     * @param pSelector the element selector
     * @return the resolved value and selector
     */
    ResolvedValue resolveValueAndSelector(String pValue, String pSelector);

    /**
     * Sets a variable in the Groovy binding for downstream actions.
     *
     * @param pName  variable name
     * @param pValue variable value
     */
    void setGroovyVariable(String pName, Object pValue);

    /**
     * Read side of setGroovyVariable, giving actions values stored by earlier actions. The
     * interface does not state what an unknown name yields, so callers should not assume an
     * exception.
     */
    Object getGroovyVariable(String pName);

    /**
     * Sets the current Playwright frame for subsequent actions.
     *
     * @param pFrame the frame to switch to, or null for the main page
     */
    void setCurrentFrame(Frame pFrame);

    /**
     * Returns the current Playwright frame for action execution, or null if
     * the main page is active.
     *
     * @return the current frame or null
     */
    Frame getCurrentFrame();
}
