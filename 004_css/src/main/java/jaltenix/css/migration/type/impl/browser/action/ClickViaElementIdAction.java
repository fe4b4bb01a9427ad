/*
 * Clicks an element by id inside the runner's current frame and retries failed clicks. run waits
 * for load and delegates to clickElementWithRetry. It then pauses one second and waits for load
 * again, so the next action starts on a settled page. The retry loop catches only
 * MigrationBrowserException, sleeps and re-waits for load between attempts, and rethrows the last
 * failure.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

public class ClickViaElementIdAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(ClickViaElementIdAction.class.getName());
    /**
     * This counts every attempt, the first included. That allows up to three retries and adds at
     * most 1.5 s of sleep (3 × 500 ms) on top of the load waits.
     */
    private static final int MAX_CLICK_ATTEMPTS = 4;
    private static final int RETRY_INTERVAL_MS = 500;

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.ID);
        pDriver.waitForLoad();
        clickElementWithRetry(pDriver, frame, selector, pElement);
        pDriver.waitForTimeout(1000);
        pDriver.waitForLoad();
    }

    private void clickElementWithRetry(BrowserDriver pDriver, Frame pFrame, String pSelector, String pElementId) {
        final String methodName = "clickElementWithRetry";
        for (int attempt = 1; attempt <= MAX_CLICK_ATTEMPTS; attempt++) {
            try {
                pDriver.clickElement(pFrame, pSelector);
                // A successful click ends the method at once. Any exception type other than
                // MigrationBrowserException escapes on the first attempt and is not retried.
                return;
            } catch (MigrationBrowserException ex) {
                // On the fourth failure the original exception is rethrown unchanged, so callers
                // see the driver's own error and message.
                if (attempt >= MAX_CLICK_ATTEMPTS) {
                    throw ex;
                }

                LOG.logFiner(
                        methodName,
                        "Click attempt {0}/{1} failed for id=[{2}]; retrying in {3}ms. Error=[{4}]",
                        new Object[] { attempt, MAX_CLICK_ATTEMPTS, pElementId, RETRY_INTERVAL_MS,
                                ex.getMessage() });
                // The load wait after the pause keeps a retry from starting while the page is
                // still loading.
                pDriver.waitForTimeout(RETRY_INTERVAL_MS);
                pDriver.waitForLoad();
            }
        }
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_ELEMENT_ID";
    }
}
