/*
 * Clicks a "Next" pager link and checks that the value of the range select changed. clickNextPage
 * tries the selectors in order, clicks the first one present, then polls the range value until it
 * differs or the timeout passes. At most one click happens per call.
 */
package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Objects;

/**
 * Shared continuation: click a "Next" pager link and verify it changed the visible range.
 *
 */
public final class NextPageContinuation
{
    private static final FlexLogger LOG = FlexLogger.getLogger(NextPageContinuation.class.getName());
    private static final String RANGE_SELECT_XPATH = "//select[starts-with(@id,'M__Id')]";
    private static final int PAGER_ADVANCE_TIMEOUT_MS = 3000;
    private static final int PAGER_ADVANCE_POLL_INTERVAL_MS = 250;
    /**
     * Ordered from the exact link text to a loose substring match, so the most specific link
     * present wins.
     */
    private static final List<String> NEXT_PAGE_SELECTORS = List.of(
            "//a[normalize-space(.)='Next']",
            "//a[contains(@onclick,'_navBarSubmit') and starts-with(normalize-space(.), 'Next')]",
            "//a[starts-with(normalize-space(.), 'Next')]",
            "//a[contains(normalize-space(.), 'Next')]"
    );

    private NextPageContinuation()
    {
    }

    public static boolean clickNextPage(BrowserDriver pDriver, Frame pFrame)
    {
        String methodName = "clickNextPage";
        for (String selector : NEXT_PAGE_SELECTORS)
        {
            if (!pDriver.elementExists(pFrame, selector))
            {
                LOG.logFiner(methodName, "Next selector not found. selector=" + selector
                        + " frame=" + (pFrame != null ? pFrame.url() : "main page"));
                continue;
            }

            // Captured before the click; it is the baseline that every later reading is compared
            // against.
            String fingerprintBefore = capturePagerFingerprint(pDriver, pFrame);
            LOG.logFiner(methodName, "Clicking Next continuation using selector " + selector);
            pDriver.clickElementUsingJs(pFrame, selector);
            pDriver.waitForTimeout(1000);
            pDriver.waitForLoad();

            // With no range select there is nothing to compare, so the click alone counts as
            // success.
            if (FlexCommonUtils.isEmpty(fingerprintBefore))
            {
                LOG.logFiner(methodName, "Next continuation clicked with no range pager value");
                return true;
            }

            String fingerprintAfter = waitForPagerFingerprintChange(pDriver, pFrame, fingerprintBefore);
            if (isPagerAdvance(fingerprintAfter, fingerprintBefore))
            {
                LOG.logFiner(methodName, "Next continuation advanced pager from " + fingerprintBefore
                        + " to " + fingerprintAfter);
                return true;
            }

            // A present selector that was clicked ends the loop with false, because trying a
            // broader selector would click a second link.
            LOG.logFiner(methodName, "Next click had no effect using selector " + selector
                    + "; pager stayed at " + fingerprintAfter + ". Not retrying broader selectors after a real click.");
            return false;
        }
        LOG.logFiner(methodName, "No Next continuation advanced the pager");
        return false;
    }

    /** Returns the trimmed value of the range pager select, or an empty string when it is absent. */
    private static String capturePagerFingerprint(BrowserDriver pDriver, Frame pFrame)
    {
        // An absent select and a null value both become "", which callers read as "no pager".
        if (!pDriver.elementExists(pFrame, RANGE_SELECT_XPATH))
        {
            return "";
        }
        String value = pDriver.getElementValue(pFrame, RANGE_SELECT_XPATH);
        return value == null ? "" : value.trim();
    }

    private static String waitForPagerFingerprintChange(BrowserDriver pDriver, Frame pFrame, String pFingerprintBefore)
    {
        // The 3000 ms window starts after the click and the fixed 1000 ms wait, so the total wait
        // is about four seconds or more.
        long deadline = System.currentTimeMillis() + PAGER_ADVANCE_TIMEOUT_MS;
        // The first reading is checked before any sleep, so a range that already advanced returns
        // at once. On timeout, the last reading is returned for the caller to judge.
        String fingerprintAfter = capturePagerFingerprint(pDriver, pFrame);
        while (System.currentTimeMillis() < deadline)
        {
            if (isPagerAdvance(fingerprintAfter, pFingerprintBefore))
            {
                return fingerprintAfter;
            }
            pDriver.waitForTimeout(PAGER_ADVANCE_POLL_INTERVAL_MS);
            pDriver.waitForLoad();
            fingerprintAfter = capturePagerFingerprint(pDriver, pFrame);
        }
        return fingerprintAfter;
    }

    private static boolean isPagerAdvance(String pFingerprintAfter, String pFingerprintBefore)
    {
        // Both values must be non-empty and differ. For example, "1-25" to "26-50" is an advance,
        // but "1-25" to "" is not, because the select vanished.
        return FlexCommonUtils.isNotEmpty(pFingerprintAfter)
                && FlexCommonUtils.isNotEmpty(pFingerprintBefore)
                && !Objects.equals(pFingerprintBefore, pFingerprintAfter);
    }
}
