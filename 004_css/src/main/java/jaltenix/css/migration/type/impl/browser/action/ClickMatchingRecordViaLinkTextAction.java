package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.NextPageContinuation;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Clicks the link that matches the given text, paging through result pages until found.
 * The link text is taken from {@code actionDetailValue} (or {@code element} if no value).
 * <p>
 * The target link may appear after results render. Poll briefly on each page before
 * continuing to the next result page.
 * <p>
 * Stops with a migration exception if the link is not found before paging stops.
 */
public class ClickMatchingRecordViaLinkTextAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(ClickMatchingRecordViaLinkTextAction.class.getName());
    private static final int MAX_PAGE_CONTINUATIONS = 100;
    private static final int PAGE_SETTLE_MS = 1000;
    private static final int LINK_POLL_MS = 5000;
    private static final int LINK_POLL_INTERVAL_MS = 250;

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue,
        BrowserActionRunner pRunner) {
        final String methodName = "run";
        // A non-empty action-detail value wins. An empty value falls back to the element text.
        String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue) ? pActionDetailValue : pElement;
        requireValue(linkText, String.format("%s resolved to empty value", getActionKey()));
        String selector = buildSelector(linkText, SelectorType.TEXT);
        Frame frame = getCurrentFrame(pRunner);
        // Page 0 plus up to 100 next-page clicks means at most 101 pages are searched.
        for (int page = 0; page <= MAX_PAGE_CONTINUATIONS; page++) {
            // Each page waits for load plus a fixed 1000 ms settle before polling. Across 101
            // pages, the settle alone adds over 100 seconds.
            pDriver.waitForLoad();
            pDriver.waitForTimeout(PAGE_SETTLE_MS);
            if (waitForLinkOnPage(pDriver, frame, selector)) {
                LOG.logFiner(methodName, "Clicking matching link text {0} on page {1}", new Object[]{linkText, page});
                pDriver.clickElement(frame, selector);
                return;
            }
            // This throws on the last allowed page, or as soon as clickNextPage reports no further
            // page.
            if (page == MAX_PAGE_CONTINUATIONS || !NextPageContinuation.clickNextPage(pDriver, frame)) {
                throw new MigrationException("No matching record found for link text: " + linkText);
            }
            LOG.logFiner(methodName, "Link text {0} not found; continued to page {1}",
                new Object[]{linkText, page + 1});
        }
    }

    private boolean waitForLinkOnPage(BrowserDriver pDriver, Frame pFrame, String pSelector) {
        // The worst case per page is about 1000 ms settle plus 5000 ms polling plus one 250 ms
        // interval of overshoot. That is roughly 6.25 s per page, over ten minutes for 101 pages,
        // excluding load waits.
        long deadline = System.currentTimeMillis() + LINK_POLL_MS;
        // Existence is checked before the deadline test, so there is always at least one check. A
        // link appearing exactly at the deadline still counts.
        while (!pDriver.elementExists(pFrame, pSelector)) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            pDriver.waitForTimeout(LINK_POLL_INTERVAL_MS);
        }
        return true;
    }

    @Override
    public String getActionKey() {
        return "CLICK_MATCHING_RECORD_VIA_LINK_TEXT";
    }

}
