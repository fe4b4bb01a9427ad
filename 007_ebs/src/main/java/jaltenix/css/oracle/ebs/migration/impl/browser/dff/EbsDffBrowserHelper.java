package jaltenix.css.oracle.ebs.migration.impl.browser.dff;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.action.DoLovAction;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for managing browser interactions related to EBS Descriptive Flexfields (DFF).
 * 
 * <p>This class encapsulates logic for interacting with DFF fields in the Oracle EBS user interface,
 * handling different field types, opening LOV dialogs for text fields, and retrying segments
 * that are disabled until other segments are set.</p>
 * 
 */
public class EbsDffBrowserHelper {
    /** Logger for this class */
    private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffBrowserHelper.class.getName());
    
    /** Maximum number of attempts when retrying disabled segments */
    private static final int DISABLED_RETRY_MAX_ATTEMPTS = 10;
    
    /** Milliseconds to wait after context change */
    private static final int CONTEXT_REFRESH_WAIT_MS = 1500;
    
    /** Milliseconds to wait after setting a field value (brief settle for UI events) */
    private static final int DFF_WAIT_MS = 500;
    
    /** Name of the content frame in the EBS UI */
    private static final String LOV_FRAME = "Content";
    
    /** Identifier for the category choice field */
    private static final String LOV_ELEMENT_ID_EXIST = "categoryChoice";
    
    /** Name of the search text field */
    private static final String LOV_SEARCH_ELEMENT_NAME = "searchText";
    
    /** Text for the search button */
    private static final String LOV_SEARCH_BUTTON_TEXT = "Go";
    
    /** Name of the selector element */
    private static final String LOV_SELECT_ELEMENT_NAME = "N1:N8:CSSREC_NO";
    
    /** Text for the select button */
    private static final String LOV_SELECT_BUTTON_TEXT = "Select";
    
    /** ID for OAFlex LOV check value */
    private static final String OA_FLEX_LOV_CHECK_VAL = "N1:FlexDisplay:CSSREC_NO";
    
    /** Pattern to extract LOV names from onclick attributes */
    private static final Pattern LOV_NAME_IN_ONCLICK = Pattern.compile("([A-Za-z][A-Za-z0-9_]*LOV[A-Za-z0-9_]*)");
    
    /** HTML tags for DFF elements in XPath queries */
    private static final String[] DFF_ELEMENT_TAGS = { "INPUT", "TEXTAREA", "SELECT" };

    
    /**
     * Represents a DFF segment that was deferred during processing for later handling.
     *
     * @param elementId       HTML element id of the field
     * @param value           value to apply
     * @param outputSegmentNum output segment index
     */
    public record DeferredDffSegment(String elementId, String value, int outputSegmentNum) {
    }

    /**
     * Sets a value for a specific DFF segment element on the current page.
     *
     * <p>This method locates the element by ID, resolves its tag type, verifies it is
     * enabled, and sets the value using the appropriate browser driver mechanism.</p>
     *
     * @param pDriver   The browser driver to use
     * @param pRunner   The browser action runner
     * @param pCtx      The current action detail context
     * @param pElementId The HTML element ID of the DFF field
     * @param pValue    The value to set in the field (may be null or empty)
     */
    public void doOutputDffSegmentValue(
            BrowserDriver pDriver, BrowserActionRunner pRunner, ActionDetailContext pCtx, String pElementId,
            String pValue) {
        String methodName = "doOutputDffSegmentValue";
        LOG.logFinerEntering(methodName, pElementId, pValue);

        String selector = BaseBrowserAction.buildSelector(pElementId, SelectorType.ID);
        // Wait first, because the tag lookup throws when no INPUT, TEXTAREA or SELECT with this id
        // exists yet.
        pDriver.waitElementExists(selector);

        String tag = resolveElementTag(pDriver, pElementId);
        // A disabled segment fails here. Segments that may be enabled later go through
        // doDffDisabledSegments, which checks the disabled state before calling this.
        boolean disabled = isElementDisabled(pDriver, pElementId, tag);
        if (disabled) {
            throw new MigrationException("DFF element [" + pElementId + "] is disabled while attempting to set value ["
                    + pValue + "]");
        }

        applySegmentValue(pDriver, pRunner, pCtx, pElementId, selector, tag, pValue, false);
        LOG.logFinerExiting(methodName);
    }

    /**
     * Sets a global context DFF segment value on a flexfield window.
     *
     * <p>When the current value already matches the planned value, no interaction is performed.
     * Otherwise this method applies the context segment value as a main DFF segment and waits
     * for the context fields to refresh.</p>
     *
     * @param pDriver   The browser driver to use
     * @param pRunner   The browser action runner
     * @param pCtx      The current action detail context
     * @param pElementId The HTML element ID of the global context field
     * @param pValue    The global context value to set
     */
    public void doDffContextValue(
            BrowserDriver pDriver, BrowserActionRunner pRunner, ActionDetailContext pCtx, String pElementId,
            String pValue) {
        String methodName = "doDffContextValue";
        LOG.logFinerEntering(methodName, pElementId, pValue);

        String selector = BaseBrowserAction.buildSelector(pElementId, SelectorType.ID);
        pDriver.waitElementExists(selector);
        String currentValue = pDriver.getElementValue(selector);
        // The match ignores surrounding whitespace. Skipping an unchanged context avoids a
        // needless refresh of the context fields.
        if (dffValuesMatch(currentValue, pValue)) {
            LOG.logFine(methodName, "Skipping context; UI already matches plan. elementId={0} value={1}", pElementId,
                    currentValue);
            LOG.logFinerExiting(methodName);
            return;
        }

        String tag = resolveElementTag(pDriver, pElementId);
        applySegmentValue(pDriver, pRunner, pCtx, pElementId, selector, tag, pValue, true);
        // Changing the context rebuilds the context-dependent segments, so wait before any of them
        // are looked up.
        pDriver.waitForTimeout(CONTEXT_REFRESH_WAIT_MS);
        LOG.logFinerExiting(methodName);
    }

    /**
     * Applies a DFF value to an element resolved by tag.
     *
     * @param pDriver        Browser driver
     * @param pRunner        Browser action runner
     * @param pCtx           Action detail context
     * @param pElementId     HTML element id
     * @param pSelector      Selector for the element
     * @param pTag           HTML tag name (INPUT, TEXTAREA, or SELECT)
     * @param pValue         Value to apply
     * @param pContextSegment true when applying a global context segment
     */
    private void applySegmentValue(
            BrowserDriver pDriver, BrowserActionRunner pRunner, ActionDetailContext pCtx,
            String pElementId, String pSelector, String pTag, String pValue, boolean pContextSegment) {
        String methodName = "applySegmentValue";
        switch (pTag) {
            case "INPUT", "TEXTAREA" -> {
                // Context segments are always set directly and never through a LOV. The anchor
                // test matches any link whose onclick contains this id as a whole name.
                if (!pContextSegment) {
                    String lovXpath = buildLovAnchorXpath(pElementId);
                    if (pDriver.elementExists(lovXpath)) {
                        runDoLovAction(pDriver, pRunner, pCtx, pElementId, pValue, lovXpath);
                        return;
                    }
                }
                setTextFieldValue(pDriver, pSelector, pValue);
            }
            case "SELECT" -> {
                String beforeValue = pDriver.getElementValue(pSelector);
                if (dffValuesMatch(beforeValue, pValue)) {
                    LOG.logFine(methodName, "Skipping SELECT; UI already matches plan. elementId={0} value={1}",
                            pElementId, beforeValue);
                    return;
                }
                if (FlexCommonUtils.isEmpty(pValue)) {
                    // Clearing the selection may fail, so allow failure here
                    try {
                        pDriver.selectDropdownByText(pSelector, "");
                    } catch (Exception ex) {
                        // Exception Swallowed Intentionally
                    }
                }
                else {
                    pDriver.selectDropdownByText(pSelector, pValue);
                    // Read the value back so a failed selection stops the run.
                    pDriver.checkElementValueEquals(pSelector, pValue);
                }
            }
            default -> throw new MigrationException((pContextSegment
                    ? "Unsupported DFF context element tag ["
                    : "Unsupported DFF element tag [") + pTag + "] for elementId=[" + pElementId + "]");
        }
    }

    /**
     * Compares a field's current value against a desired DFF value using trim-aware equality.
     *
     * @param pCurrentValue current element value (may be padded or null)
     * @param pPlannedValue desired segment value (may be padded or null)
     * @return true when the UI already holds the planned value
     */
    private static boolean dffValuesMatch(String pCurrentValue, String pPlannedValue) {
        return FlexCommonUtils.areEqual(
                pCurrentValue == null ? null : pCurrentValue.trim(),
                pPlannedValue == null ? null : pPlannedValue.trim());
    }

    /**
     * Processes DFF segments that were disabled on first pass, retrying as the UI updates.
     *
     * @param pDriver          Browser driver
     * @param pRunner          Browser action runner
     * @param pCtx             Action detail context
     * @param pDeferredSegments List of segments to retry
     */
    public void doDffDisabledSegments(
            BrowserDriver pDriver, BrowserActionRunner pRunner, ActionDetailContext pCtx,
            List<DeferredDffSegment> pDeferredSegments) {
        String methodName = "doDffDisabledSegments";
        LOG.logFinerEntering(methodName, pDeferredSegments.size());

        if (FlexCommonUtils.isEmpty(pDeferredSegments)) {
            LOG.logFinerExiting(methodName);
            return;
        }

        List<DeferredDffSegment> remaining = new ArrayList<>(pDeferredSegments);
        int attempt = 0;
        // The bound counts passes, not segments. Three deferred segments that each enable the next
        // finish in three passes. Only the first segment still left is named in the failure.
        while (!remaining.isEmpty() && attempt < DISABLED_RETRY_MAX_ATTEMPTS) {
            attempt++;

            List<DeferredDffSegment> stillDeferred = new ArrayList<>();
            for (DeferredDffSegment deferred : remaining) {
                String tag = resolveElementTagOrNull(pDriver, deferred.elementId());
                boolean disabled = tag == null || isElementDisabled(pDriver, deferred.elementId(), tag);
                if (disabled) {
                    stillDeferred.add(deferred);
                    continue;
                }
                // This re-enters the normal path, which waits, resolves the tag and checks the
                // disabled state again. The segment must still be enabled when it is set, or this
                // throws.
                doOutputDffSegmentValue(pDriver, pRunner, pCtx, deferred.elementId(), deferred.value());
            }

            // Wait only when a whole pass enabled nothing. If any segment was set, the next pass
            // runs at once, because setting one segment is what can enable the others. With no
            // progress at all, the loop makes at most ten 500 ms waits before failing.
            if (stillDeferred.size() == remaining.size()) {
                pDriver.waitForTimeout(DFF_WAIT_MS);
            }
            remaining = stillDeferred;
        }

        if (!remaining.isEmpty()) {
            DeferredDffSegment first = remaining.get(0);
            throw new MigrationException("DFF disabled retry failed after [" + attempt + "] attempts for elementId=["
                    + first.elementId() + "] outputSegmentNum=[" + first.outputSegmentNum() + "] remaining=["
                    + remaining.size() + "]");
        }

        LOG.logFinerExiting(methodName);
    }

    /**
     * Waits briefly for DFF UI to settle after interactions.
     *
     * @param pDriver Browser driver
     */
    public void waitForDffSettle(BrowserDriver pDriver) {
        pDriver.waitForTimeout(DFF_WAIT_MS);
    }

    /**
     * Checks whether a DFF segment element is currently disabled.
     *
     * @param pDriver    Browser driver
     * @param pElementId HTML element id
     * @return {@code true} when the element cannot accept input
     */
    public boolean isSegmentDisabled(BrowserDriver pDriver, String pElementId) {
        String tag = resolveElementTagOrNull(pDriver, pElementId);
        if (tag == null) {
            // An element not yet rendered is reported as disabled. Callers can then defer it and
            // retry after other segments change the form.
            return true;
        }
        return isElementDisabled(pDriver, pElementId, tag);
    }

    /**
     * Executes the LOV dialog flow for a text-entry DFF field.
     *
     * @param pDriver    Browser driver
     * @param pRunner    Browser action runner
     * @param pParentCtx Parent action detail context
     * @param pElementId Flexfield segment element id
     * @param pValue     Value to select from the LOV
     * @param pLovXpath  Anchor XPath for the LOV link
     */
    private void runDoLovAction(
            BrowserDriver pDriver,
            BrowserActionRunner pRunner,
            ActionDetailContext pParentCtx,
            String pElementId,
            String pValue,
            String pLovXpath) {
        String selector = BaseBrowserAction.buildSelector(pElementId, SelectorType.ID);
        String onclickSnippet = resolveLovOnclickSnippet(pDriver, pElementId, pLovXpath);
        ActionDetailContext lovCtx = buildLovContext(pParentCtx, pElementId, onclickSnippet);
        new DoLovAction().run(pDriver, lovCtx, pElementId, pValue, pRunner);
        pDriver.waitForTimeout(DFF_WAIT_MS);
        // Tab moves focus off the field so the page processes the LOV result before the value is
        // checked. The waits on either side let those events settle.
        pDriver.sendKeysToElement(selector, "Tab");
        pDriver.waitForTimeout(DFF_WAIT_MS);
        pDriver.checkElementValueEquals(selector, pValue);
    }

    /**
     * Resolves LOV function name for {@link DoLovAction} from the DFF anchor onclick.
     *
     * @param pDriver    Browser driver
     * @param pElementId Flexfield segment element id
     * @param pLovXpath   Anchor XPath for the LOV link
     * @return LOV name snippet, or the element id when onclick is unavailable
     */
    private String resolveLovOnclickSnippet(BrowserDriver pDriver, String pElementId, String pLovXpath) {
        String onclick = pDriver.getElementAttribute(pLovXpath, "onclick");
        if (FlexCommonUtils.isEmpty(onclick)) {
            return pElementId;
        }

        Matcher matcher = LOV_NAME_IN_ONCLICK.matcher(onclick);
        // The first identifier containing "LOV" is used. An onclick calling showOAFlexLOV(...)
        // yields "showOAFlexLOV". Otherwise the element id is used, which the anchor's onclick
        // already contains.
        return matcher.find() ? matcher.group(1) : pElementId;
    }

    /**
     * Builds a child context with the LOV configuration used for DFF popups.
     *
     * @param pParentCtx       Parent action detail context
     * @param pElementId       Flexfield segment element id
     * @param pOnclickSnippet  LOV name resolved from the DFF anchor
     * @return Context for {@link DoLovAction}
     */
    private ActionDetailContext buildLovContext(
            ActionDetailContext pParentCtx, String pElementId, String pOnclickSnippet) {
        ActionDetail lovDetail = new ActionDetail();
        lovDetail.setLovOnclickInc(pOnclickSnippet);
        lovDetail.setLovUrlInc(pOnclickSnippet);
        lovDetail.setLovFrame(LOV_FRAME);
        lovDetail.setLovElementIdExist(LOV_ELEMENT_ID_EXIST);
        lovDetail.setLovSearchElementName(LOV_SEARCH_ELEMENT_NAME);
        lovDetail.setLovSearchButtonText(LOV_SEARCH_BUTTON_TEXT);
        lovDetail.setLovSelectElementName(LOV_SELECT_ELEMENT_NAME);
        lovDetail.setLovSelectButtonText(LOV_SELECT_BUTTON_TEXT);
        // Only OAFlexLOV popups get the extra check-value element. All other LOV settings are
        // fixed for DFF popups.
        if (pOnclickSnippet != null && pOnclickSnippet.contains("OAFlexLOV")) {
            lovDetail.setLovCheckValElementId(OA_FLEX_LOV_CHECK_VAL);
        }
        // The parent context is copied field by field, with only the action detail replaced by the
        // LOV configuration.
        return new ActionDetailContext(
                lovDetail,
                pParentCtx.dataRecord(),
                pParentCtx.allDataRecords(),
                pParentCtx.matchCriteriaResult(),
                pParentCtx.action(),
                pParentCtx.level(),
                pParentCtx.parentRecords(),
                pParentCtx.runGroovy());
    }

    /**
     * Builds the XPath for a LOV icon/link associated with a DFF text field.
     *
     * @param pElementId DFF field element id
     * @return XPath string for the anchor element
     */
    private static String buildLovAnchorXpath(String pElementId) {
        String next = "substring(substring-after(@onclick,'" + pElementId + "'),1,1)";
        return "//a[contains(@onclick,'" + pElementId + "') and translate(" + next
                + ",'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_','')=" + next + "]";
    }

    /**
     * Sets a value on a text field using clear + set value.
     *
     * @param pDriver  Browser driver
     * @param pSelector Selector for the field
     * @param pValue   Value to apply (may be empty)
     */
    private void setTextFieldValue(BrowserDriver pDriver, String pSelector, String pValue) {
        // The field is always cleared, so an empty value leaves it blank without verification.
        pDriver.clearElement(pSelector);
        if (FlexCommonUtils.isNotEmpty(pValue)) {
            pDriver.setElementValue(pSelector, pValue, false);
            pDriver.checkElementValueEquals(pSelector, pValue);
        }
    }

    /**
     * Resolves the HTML tag name for a DFF element id.
     *
     * @param pDriver    Browser driver
     * @param pElementId HTML element id
     * @return Tag name (INPUT, TEXTAREA, or SELECT)
     */
    private String resolveElementTag(BrowserDriver pDriver, String pElementId) {
        String tag = resolveElementTagOrNull(pDriver, pElementId);
        if (tag == null) {
            throw new MigrationException("DFF element not found for elementId=[" + pElementId + "]");
        }
        return tag;
    }

    /**
     * Resolves the HTML tag name for a DFF element id, or null when not found.
     *
     * @param pDriver    Browser driver
     * @param pElementId HTML element id
     * @return Tag name, or null
     */
    private String resolveElementTagOrNull(BrowserDriver pDriver, String pElementId) {
        // Tags are probed in this order and the first hit wins, at most three existence checks.
        for (String tag : DFF_ELEMENT_TAGS) {
            if (pDriver.elementExists(buildTagXPath(pElementId, tag))) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Builds an XPath selector for a DFF element with the given tag and id.
     *
     * @param pElementId HTML element id
     * @param pTag       HTML tag name
     * @return XPath selector string
     */
    private static String buildTagXPath(String pElementId, String pTag) {
        return switch (pTag) {
            case "INPUT" -> "//input[@id='" + pElementId + "']";
            case "TEXTAREA" -> "//textarea[@id='" + pElementId + "']";
            case "SELECT" -> "//select[@id='" + pElementId + "']";
            default -> throw new MigrationException("Unsupported DFF element tag [" + pTag + "]");
        };
    }

    /**
     * Checks whether an element is disabled or read-only.
     *
     * @param pDriver    Browser driver
     * @param pElementId HTML element id
     * @param pTag       HTML tag name
     * @return {@code true} when the element cannot accept input
     */
    private boolean isElementDisabled(BrowserDriver pDriver, String pElementId, String pTag) {
        String selector = buildTagXPath(pElementId, pTag);
        // A missing element counts as disabled, so callers defer it instead of failing.
        if (!pDriver.elementExists(selector)) {
            return true;
        }

        String disabled = pDriver.getElementAttribute(selector, "disabled");
        // A non-empty value other than "false", in any case, counts as set: "disabled" is
        // disabled, "FALSE" is not. Readonly is treated the same way.
        if (FlexCommonUtils.isNotEmpty(disabled) && !"false".equalsIgnoreCase(disabled)) {
            return true;
        }

        String readOnly = pDriver.getElementAttribute(selector, "readonly");
        return FlexCommonUtils.isNotEmpty(readOnly) && !"false".equalsIgnoreCase(readOnly);
    }
}
