/*
 * Fills a LOV field. It opens a LOV search, types the action detail value, searches, finds the
 * matching row and clicks it. run first resolves the opener's onclick snippet and the frame URL
 * fragment from metadata. It then takes either the popup path, which opens a separate window and
 * always switches back, or the in-page path, which waits for a visible LOV iframe; both end in
 * runLovInFrame. CSSREC_NO is shared Groovy state: runLovInFrame reads the matched row index from
 * it after a nested FindMatchingRecordViaElementIdAction runs, and run restores the caller's value
 * in a finally block.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class DoLovAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(DoLovAction.class.getName());
    /**
     * Matches a LOV iframe only inside a popup div whose aria-hidden is 'false'. A popup that is
     * present but hidden therefore does not satisfy the wait.
     */
    private static final String LOV_VISIBLE_IFRAME_LOCATOR = "xpath=//iframe[contains(@id,'iframelovPopUp')]" +
                                                             "//ancestor::div[contains(@id,'popuplovPopUp') and @aria-hidden='false']" +
                                                             "//descendant::iframe[contains(@id,'iframelovPopUp')]";

    @Override
    public void run(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            String pElement,
            String pActionDetailValue,
            BrowserActionRunner pRunner) {
        ActionDetail actionDetail = pCtx.actionDetail();
        // Captured before any sub-action runs, so it holds the caller's value. If
        // getGroovyVariable returns null, toString throws a NullPointerException.
        String originalCssRecNo = pRunner.getGroovyVariable("CSSREC_NO").toString();
        // null becomes "", so the same string can be typed into the search field and used as the
        // expected row value.
        String actionDetailValue = pActionDetailValue != null ? pActionDetailValue : "";
        boolean useInPageLov = false;
        // Evaluate COMMON.* metadata strings before any sub-action runs; sub-actions may
        // overwrite CSSREC_NO, which would corrupt a later resolution.
        String onclick = resolveCssRecNo(evalLovMetadata(pCtx, actionDetail.getLovOnclickInc()), originalCssRecNo);
        // The URL fragment is evaluated like the onclick snippet, but CSSREC_NO substitution is
        // not applied to it.
        String lovUrlInc = evalLovMetadata(pCtx, actionDetail.getLovUrlInc());
        // A null search element name fails here with a NullPointerException, before any LOV is
        // opened.
        String searchSelector = buildSelector(actionDetail.getLovSearchElementName().trim(), SelectorType.NAME);
        try {
            // Both flows take the same resolved inputs and differ only in how the LOV frame is
            // reached.
            if (useInPageLov) {
                runInPageLov(pDriver, pCtx, actionDetail, pRunner, onclick, lovUrlInc, searchSelector, actionDetailValue);
            } else {
                runPopupLov(pDriver, pCtx, actionDetail, pRunner, onclick, lovUrlInc, searchSelector, actionDetailValue);
            }
            // A fixed one-second pause plus a load wait, run after the matched row has been
            // clicked.
            pDriver.waitForTimeout(1000);
            pDriver.waitForLoad();
        } finally {
            // Runs on failure too. The nested record search leaves the matched row index in
            // CSSREC_NO, and without this restore the caller would see that value instead of its
            // own.
            pRunner.setGroovyVariable("CSSREC_NO", originalCssRecNo);
        }
    }

    private void runInPageLov(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            ActionDetail pDetail,
            BrowserActionRunner pRunner,
            String pOnclick,
            String pLovUrlInc,
            String pSearchSelector,
            String pActionDetailValue) {
        // The opener is clicked in the page itself, not in a frame.
        String lovOpenSelector = buildLovOpenOnclickSelector(pOnclick);
        LOG.logFiner("runInPageLov", "Opening LOV using selector [{0}]", new Object[] { lovOpenSelector });
        pDriver.clickElement(buildSelector(lovOpenSelector, SelectorType.RAW));

        pDriver.waitForLoad();

        // Wait until the visible LOV iframe parent is rendered before resolving a candidate frame.
        pDriver.waitElementExists(buildSelector(LOV_VISIBLE_IFRAME_LOCATOR, SelectorType.RAW));

        // Wait until a live frame matching both the element-id-exist locator and url-inc appears.
        String existSel = buildSelector(pDetail.getLovElementIdExist().trim(), SelectorType.ID);
        // Waits up to 30000 ms for a frame that contains the element-id-exist selector and matches
        // the URL fragment.
        Frame lovFrame = pDriver.waitForFrameContaining(existSel, pLovUrlInc, 30000);
        runLovInFrame(pDriver, pCtx, pDetail, pRunner, lovFrame, pSearchSelector, pActionDetailValue);
    }

    private void runPopupLov(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            ActionDetail pDetail,
            BrowserActionRunner pRunner,
            String pOnclick,
            String pLovUrlInc,
            String pSearchSelector,
            String pActionDetailValue) {
        // Switch into the new window, perform the LOV actions there, then switch back.
        String lovOpenSelector = buildLovOpenOnclickSelector(pOnclick);
        // The load wait and 500 ms pause before opening keep the opener click from landing on a
        // page that is still loading.
        LOG.logFiner("runPopupLov", "Opening LOV using selector [{0}]", new Object[] { lovOpenSelector });
        pDriver.waitForLoad();
        pDriver.waitForTimeout(500);
        pDriver.openLovWindow(buildSelector(lovOpenSelector, SelectorType.RAW));
        try {
            // In the popup window, the frame is recognised by the search field itself rather than
            // by the element-id-exist selector.
            Frame lovFrame = pDriver.waitForFrameContaining(pSearchSelector, pLovUrlInc, 30000);
            runLovInFrame(pDriver, pCtx, pDetail, pRunner, lovFrame, pSearchSelector, pActionDetailValue);
        } finally {
            // This switch back is in a finally block, so a failure above does not leave the
            // driver on the LOV page.
            pDriver.switchBackToPreviousPage();
        }
    }

    private void runLovInFrame(BrowserDriver pDriver,
            ActionDetailContext pCtx,
            ActionDetail pDetail,
            BrowserActionRunner pRunner,
            Frame pLovFrame,
            String pSearchSelector,
            String pActionDetailValue) {
        // Keystroke entry is used only when getSendAsKeystrokes is exactly Boolean.TRUE; null
        // counts as false.
        pDriver.setElementValue(pLovFrame, pSearchSelector, pActionDetailValue,
                Boolean.TRUE.equals(pDetail.getSendAsKeystrokes()));
        String goById = buildSelector("lovBtnGo", SelectorType.ID);
        // Probes for lovBtnGo so that resolveLovGoSelector can choose between the id button and
        // the configured button text.
        boolean goExists = pDriver.elementExists(pLovFrame, goById);
        pDriver.clickElement(pLovFrame, resolveLovGoSelector(goExists, pDetail.getLovSearchButtonText()));
        pDriver.waitForTimeout(1000);
        pDriver.waitForLoad();

        // The check element id is trimmed, and a null value fails here. The nested action receives
        // the LOV frame through setFrame, and its expected value is the same one typed into the
        // search field.
        String checkElementId = pDetail.getLovCheckValElementId().trim();
        String expectedValue = pActionDetailValue != null ? pActionDetailValue : "";
        FindMatchingRecordViaElementIdAction findMatchingRecordAction = new FindMatchingRecordViaElementIdAction();
        findMatchingRecordAction.setFrame(pLovFrame);
        findMatchingRecordAction.run(pDriver, pCtx, checkElementId, expectedValue, pRunner);

        String matchedRowIndex = pRunner.getGroovyVariable("CSSREC_NO").toString();
        String selectLovRow = "//*[contains(@onclick,\"_LovInputQSF('N1','" + matchedRowIndex + "')\")]";
        pDriver.clickElement(pLovFrame, buildSelector(selectLovRow, SelectorType.RAW));
    }

    static String buildLovOpenOnclickSelector(String pOnclickSnippet) {
        return "//a[contains(@onclick," + BrowserSelectorUtils.xpathLiteral(pOnclickSnippet) + ")]";
    }

    /**
     * Order of choice: lovBtnGo when it exists; otherwise non-blank button text; otherwise
     * lovBtnGo again. For example, (false, "  Search ") gives a button-text selector for "Search",
     * while (false, null) or (false, "  ") falls back to the lovBtnGo id selector.
     */
    static String resolveLovGoSelector(boolean pLovBtnGoExists, String pSearchButtonText) {
        if (pLovBtnGoExists) {
            return buildSelector("lovBtnGo", SelectorType.ID);
        }

        String buttonText = pSearchButtonText == null ? null : pSearchButtonText.trim();
        if (FlexCommonUtils.isNotEmpty(buttonText)) {
            return buildSelector(buttonText, SelectorType.BUTTON_TEXT);
        }

        return buildSelector("lovBtnGo", SelectorType.ID);
    }

    /**
     * Resolves LOV metadata field values that may contain COMMON.* Groovy expressions.
     * Values beginning with a double-quote or a bare COMMON reference are evaluated;
     * other values are returned trimmed as-is.
     */
    static String evalLovMetadata(ActionDetailContext pCtx, String pRaw) {
        if (pRaw == null) {
            return null;
        }

        String trimmed = pRaw.trim();
        // A blank value returns "" without calling Groovy.
        if (trimmed.isEmpty()) {
            return trimmed;
        }

        // For example, "abc" is returned as is, while COMMON.something or a quoted value is passed
        // to Groovy. A null Groovy result gives null.
        if (!trimmed.startsWith("\"") && !trimmed.startsWith("COMMON")) {
            return trimmed;
        }

        Object result = pCtx.runGroovy().apply(trimmed);
        return result == null ? null : result.toString().trim();
    }

    /**
     * Resolves CSSREC_NO placeholder variants in a metadata string by lexical substitution.
     */
    static String resolveCssRecNo(String pValue, String pCssRecNo) {
        if (pValue == null) {
            return null;
        }

        // The wrapped forms are replaced before the bare token. If the bare token went first,
        // "${COMMON.var('CSSREC_NO')}" with "5" would become "${COMMON.var('5')}" instead of "5".
        String resolved = pValue.replace("${COMMON.var('CSSREC_NO')}", pCssRecNo);
        resolved = resolved.replace("${COMMON.var(\"CSSREC_NO\")}", pCssRecNo);
        // Any remaining bare CSSREC_NO is replaced as well, so "row CSSREC_NO" with "5" becomes
        // "row 5".
        return resolved.replace("CSSREC_NO", pCssRecNo);
    }

    @Override
    public String getActionKey() {
        return "DO_LOV";
    }
}
