/*
 * Switches a record-range dropdown back to its first range, such as "1-10", when another range is
 * selected. It finds the select by the given id, or by the default id pattern when no element is
 * named. It then looks for a first-range option and reads the currently selected option's text. It
 * returns quietly when there is no dropdown, no first-range option, or the first range is already
 * chosen; otherwise it selects the option and waits for the page.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ReturnFirstRecordsAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(ReturnFirstRecordsAction.class.getName());
    private static final String METHOD = "run";
    /**
     * Matches any select whose id begins with M__Id or contains :M__Id. It is used when no element
     * is passed.
     */
    private static final String DEFAULT_SELECT_XPATH = "//select[starts-with(@id,'M__Id') or contains(@id,':M__Id')]";
    /**
     * Appended to the select's XPath, this picks options whose whitespace-normalised text starts
     * with "1-" or "1 -", and [last()] keeps the last such option in document order.
     */
    private static final String FIRST_RECORDS_OPTION_SUFFIX = "/option[(starts-with(normalize-space(.), '1-') or starts-with(normalize-space(.), '1 -'))][last()]";

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        LOG.logFinerEntering(METHOD, new Object[]{pElement, pActionDetailValue});
        String selectXPath;
        String selectSelector;
        if (FlexCommonUtils.isEmpty(pElement)) {
            selectXPath = DEFAULT_SELECT_XPATH;
            selectSelector = "//select[starts-with(@id,'M__Id') or contains(@id,':M__Id')]";
        } else {
            // xpathLiteral quotes the id for the XPath used in option lookups, while existence
            // checks and value reads use the separate ID selector.
            selectXPath = "//select[@id=" + xpathLiteral(pElement) + "]";
            selectSelector = buildSelector(pElement, SelectorType.ID);
        }
        String optionSelector = selectXPath + FIRST_RECORDS_OPTION_SUFFIX;
        if (!pDriver.elementExists(selectSelector)) {
            LOG.logFiner(METHOD, "No range dropdown {0}", new Object[]{selectSelector});
            LOG.logFinerExiting(METHOD);
            return;
        }
        // The id is read back from the page, so the selection targets the matched element even
        // when the default pattern found it.
        String selectId = safeTrim(pDriver.getElementAttribute(selectSelector, "id"));
        String currentValue = safeTrim(pDriver.getElementValue(selectSelector));
        String currentText = resolveSelectedOptionText(pDriver, selectXPath, currentValue);
        if (!pDriver.elementExists(optionSelector)) {
            LOG.logFiner(METHOD, "Select {0} is not a first-records pager; selected={1}", new Object[]{selectId, currentText});
            LOG.logFinerExiting(METHOD);
            return;
        }
        String optionValue = safeTrim(pDriver.getElementAttribute(optionSelector, "value"));
        String optionText = safeTrim(pDriver.getElementAttribute(optionSelector, "text"));
        // For example, the selected text "11-20" fails both prefixes and goes on to selection,
        // while "1 - 10" passes and returns without changes.
        if (startsWithFirstRecords(currentText)) {
            LOG.logFiner(METHOD, "Already on first records {0}", new Object[]{currentText});
            LOG.logFinerExiting(METHOD);
            return;
        }
        try {
            String targetSelector = FlexCommonUtils.isNotEmpty(selectId) ? buildSelector(selectId, SelectorType.ID) : selectSelector;
            // The option's value is preferred. Only when it is empty does selection fall back to
            // the option text, which must then be non-empty.
            if (FlexCommonUtils.isNotEmpty(optionValue)) {
                pDriver.selectDropdownByValueForce(targetSelector, optionValue);
            } else {
                requireValue(optionText, String.format("%s resolved to empty option text", getActionKey()));
                pDriver.selectDropdownByTextWithOnchange(targetSelector, optionText);
            }
            // A fixed 500 ms pause comes before the load wait, and the value read afterwards
            // serves only the log line.
            pDriver.waitForTimeout(500);
            pDriver.waitForLoad();
            String afterValue = safeTrim(pDriver.getElementValue(selectSelector));
            String afterText = resolveSelectedOptionText(pDriver, selectXPath, afterValue);
            LOG.logFine(METHOD, "First records selected {0} -> {1}", new Object[]{currentText, afterText});
        } catch (RuntimeException ex) {
            LOG.logInfo(METHOD, "First records select failed {0} option={1} value={2}: {3}", new Object[]{selectSelector, optionText, optionValue, ex.getMessage()});
            throw ex;
        }
        LOG.logFinerExiting(METHOD);
    }

    @Override
    public String getActionKey() {
        return "RETURN_FIRST_RECORDS";
    }

    private static boolean startsWithFirstRecords(String pText) {
        return FlexCommonUtils.isNotEmpty(pText) && (pText.startsWith("1-") || pText.startsWith("1 -"));
    }

    /**
     * Maps a select value to its option text. An empty value gives "", a value with no matching
     * option is returned as is, and an option with empty text also falls back to the value.
     */
    private static String resolveSelectedOptionText(BrowserDriver pDriver, String pSelectXPath, String pCurrentValue) {
        if (FlexCommonUtils.isEmpty(pCurrentValue)) {
            return "";
        }
        String selectedOptionSelector = pSelectXPath + "/option[@value=" + xpathLiteral(pCurrentValue) + "]";
        if (!pDriver.elementExists(selectedOptionSelector)) {
            return pCurrentValue;
        }
        String optionText = safeTrim(pDriver.getElementAttribute(selectedOptionSelector, "text"));
        return FlexCommonUtils.isNotEmpty(optionText) ? optionText : pCurrentValue;
    }

    private static String safeTrim(String pValue) {
        return pValue == null ? "" : pValue.trim();
    }
}
