/*
 * Fills an Oracle Cloud descriptive flexfield in the browser from one free-text value such as
 * "Color: Red Size: L", cut apart at "<prompt>:" markers. run resolves the element, value and
 * language from the runner and hands them to doDff. doDff loads the segment map and context prompt
 * for the flexfield, splits the value by prompt, sets the context segment before any other segment
 * and then fills each mapped segment. setDffContext and setDffField locate their inputs by XPath
 * on the element id and act according to the field type reported by CloudBrowserFieldHelper.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadata;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadataService;
import jaltenix.css.oracle.cloud.migration.impl.browser.CloudBrowserFieldHelper;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudBrowserMigration;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DoDffAction extends BaseBrowserAction
{
	private static final FlexLogger LOG = FlexLogger.getLogger(DoDffAction.class.getName());

	public DoDffAction() {
		super();
	}

	/**
	 * The runner is cast to OracleCloudBrowserMigration, so this action only works when driven by
	 * that runner; any other runner fails with a ClassCastException.
	 */
	@Override
	public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
		OracleCloudBrowserMigration cloudMigration = (OracleCloudBrowserMigration) pRunner;

		String browserElement = cloudMigration.evaluateGroovy(pCtx.actionDetail().getBrowserElement());
		String dffValue = pRunner.resolveActionValue(pCtx);

		String flexfieldName = pCtx.actionDetail().getFlexfieldName();
		// The language is resolved through the Groovy binding and is used to fetch prompt text in
		// that language, so the prompts in the value must be written in the same language.
		String language = cloudMigration.evaluateGroovy("Language");

		this.doDff(pDriver, cloudMigration.getDffMetadataService(), browserElement, flexfieldName, dffValue, language);
	}

	/**
	 * A null or empty value returns at once without loading metadata or touching the page.
	 */
	private void doDff(BrowserDriver pDriver, DffMetadataService pDffService, String pBrowserElement, String pFlexfieldName, String pDffValue, String pLanguage) {
		String LOG_METHOD = "doDff";
		LOG.logFinerEntering(LOG_METHOD, pBrowserElement, pFlexfieldName, pDffValue);

		if(FlexCommonUtils.isEmpty(pDffValue)) {
			return;
		}

		//dffMap keys: DFF Segment Prompt, values: segment code and segment identifier
		DffMetadata meta = pDffService.getDffForFlexField(pFlexfieldName, pLanguage);
		// Each segment-map entry holds the segment code at index 0 and the segment identifier at
		// index 1, which setDffField uses to find the input.
		Map<String, String[]> dffMap = meta.getSegmentMap();

		String contextPrompt = meta.getContextPrompt();
		if (FlexCommonUtils.isEmpty(contextPrompt)) {
			// When the metadata gives no context prompt, the value must label its context part
			// "Context Segment:".
			contextPrompt = "Context Segment";
		}
		LOG.logFine(LOG_METHOD, "ContextPrompt=[{0}], Global=[{1}], Context=[{2}]", contextPrompt, meta.getNumGlobalSegments(), meta.getNumContextSegments());

		// Build prompt list
		List<String> orderedPrompts = new ArrayList<>(dffMap.keySet());

		// Add context prompt
		orderedPrompts.add(contextPrompt);

		// Sort longest first so a shorter prompt does not shadow a longer one
		orderedPrompts.sort((a, b) -> Integer.compare(b.length(), a.length()));

		// Insertion order follows the longest-first prompt order, not the order in which prompts
		// appear in the value.
		Map<String, String> parsedValues = new LinkedHashMap<>();

		String working = pDffValue;
		// Markers already read are blanked here, so a shorter prompt is not found inside a longer one.
		StringBuilder masked = new StringBuilder(pDffValue);

		// Example with prompts "Sub Region" and "Region" on "Sub Region: North Region: East": "Sub
		// Region:" is found at 0 and blanked, so "Region:" is then found at 18 rather than inside
		// it. This gives Sub Region = "North" and Region = "East". A prompt whose marker is absent
		// is left out of parsedValues and is never touched.
		for (String prompt : orderedPrompts) {
			String marker = prompt + ":";

			int idx = masked.indexOf(marker);
			if (idx < 0) continue;
			// Blanking with NUL characters of the same length keeps the indexes of masked aligned
			// with working, which the end search below relies on.
			masked.replace(idx, idx + marker.length(), "\0".repeat(marker.length()));

			int start = idx + marker.length();

			// Find the end of this value by locating the next prompt marker
			int nextIdx = working.length();
			// The value ends at the nearest other marker after start, searched in the unmasked
			// text; with no later marker it runs to the end of the input.
			for (String other : orderedPrompts) {
				if (other.equals(prompt)) continue;

				int tempIdx = working.indexOf(other + ":", start);
				if (tempIdx > 0 && tempIdx < nextIdx) {
					nextIdx = tempIdx;
				}
			}

			// Surrounding spaces are trimmed, so "Color:  Red " yields "Red". An empty result is
			// kept and means the segment is cleared.
			String value = working.substring(start, nextIdx).trim();

			parsedValues.put(prompt, value);
		}

		// Apply context first
	 	for (Map.Entry<String, String> entry : parsedValues.entrySet()) {

		 	String prompt = entry.getKey();
		 	String value = entry.getValue();

		 	// The context is applied in its own pass before the other segments, and the pause
		 	// after it gives the page time to redraw the segments for the chosen context.
		 	if (!contextPrompt.equals(prompt)) {
			 	continue;
		 	}

		 	if(FlexCommonUtils.isEmpty(value) ) {
				LOG.logFiner(LOG_METHOD, "Empty context value; skipping context apply");
			}
		 	else {
				LOG.logFine(LOG_METHOD, "Applying context. Value=[{0}]", value);
				this.setDffContext(pDriver, pBrowserElement, value);
				pDriver.waitForTimeout(1500);
			}

		 	// Only the context entry is handled here; the loop stops as soon as it is found.
		 	break;
	 	}

		// Then set remaining segments
		for (Map.Entry<String, String> entry : parsedValues.entrySet()) {
			String prompt = entry.getKey();
			String value = entry.getValue();

			if (contextPrompt.equals(prompt)) {
				continue;
			}

			// Prompts come from dffMap keys plus the context prompt, so only the context prompt
			// would lack a mapping; that entry is already skipped above.
			String[] mapping = dffMap.get(prompt);

			if (mapping == null) {
				LOG.logFine(LOG_METHOD, "No mapping for prompt [{0}]", prompt);
				continue;
			}

			LOG.logFine(LOG_METHOD, "Processing segment. Prompt=[{0}], Value=[{1}]", prompt, value);

			this.setDffField(pDriver, pBrowserElement, prompt, value, mapping[0], mapping[1]);
		}

		LOG.logFinerExiting(LOG_METHOD);
	}

	/**
	 * Sets a single segment input and then reads it back; a non-empty value that does not read
	 * back identically after trimming raises MigrationException.
	 */
	private void setDffField(BrowserDriver pDriver, String pBrowserElement, String pPrompt, String pValue, String pSegmentCode, String pSegmentIdentifier) {
		String LOG_METHOD = "setDffField";
		LOG.logFinerEntering(LOG_METHOD, pBrowserElement, pPrompt, pValue, pSegmentCode, pSegmentIdentifier);

		// Spaces in the code and identifier are written as "__" to match how they appear in
		// element ids.
		String normalizedCode = pSegmentCode.replace(" ", "__");
		String normalizedIdentifier = pSegmentIdentifier.replace(" ", "__");

		// The input id must contain the browser element and also either the code or the
		// identifier, with or without "_Display".
		String fieldXpath = "//input["
			+ "contains(@id,'" + pBrowserElement + "') and ("
			+ "contains(@id,'" + normalizedCode + "') or "
			+ "contains(@id,'" + normalizedCode + "_Display') or "
			+ "contains(@id,'" + normalizedIdentifier + "') or "
			+ "contains(@id,'" + normalizedIdentifier + "_Display')"
			+ ")]";

		pDriver.waitElementExists(fieldXpath);

		// Only the first matching input's id is used; every later lookup is by that exact id.
		String fieldId = pDriver.getElementAttribute(fieldXpath, "id");
		String inputSelector = "//input[@id='" + fieldId + "']";

		String currentValue = pDriver.getElementValue(inputSelector);

		// The root without "::content" is what CloudBrowserFieldHelper expects when detecting the
		// type and setting LOV, combobox and checkbox fields.
		String root = fieldId.replace("::content", "");
		String type = CloudBrowserFieldHelper.determineFieldType(pDriver, root);

		boolean isEmptyValue = FlexCommonUtils.isEmpty(pValue);

		LOG.logFine(LOG_METHOD, "Setting DFF field. Prompt=[{0}], Type=[{1}], Value=[{2}]", pPrompt, type, pValue);

		// Skip if already correct
		if(FlexCommonUtils.areEqual(currentValue == null ? null : currentValue.trim(), pValue == null ? null : pValue.trim())) {
			return;
		}

		// Any type other than the five handled here raises MigrationException before the field is
		// changed.
		switch(type) {

			case "TEXT":
				pDriver.clearElement(inputSelector);
				if(!isEmptyValue) {
					pDriver.setElementValue(fieldXpath, pValue, false);
				}
				break;

			case "LOV":
				pDriver.clearElement(inputSelector);
				if(!isEmptyValue) {
					CloudBrowserFieldHelper.setLovField(pDriver, root, pValue);
				}
				break;

			case "COMBOBOX":
				if(!isEmptyValue) {
					CloudBrowserFieldHelper.setComboBox(pDriver, root, pValue);
				}
				else {
					pDriver.clearElement(inputSelector);
				}
				break;

			case "CHECKBOX":

				// An empty value leaves a checkbox unticked by passing "N".
				if(isEmptyValue) {
					CloudBrowserFieldHelper.setCheckbox(pDriver, root, "N");
				}
				else {
					CloudBrowserFieldHelper.setCheckbox(pDriver, root, pValue);
				}
				break;

			case "SELECT":
				if(!isEmptyValue) {
					pDriver.selectDropdownByText("id=" + fieldId, pValue);
				}
				else {
					// A select with no blank option cannot be cleared; the failure is logged and
					// the field keeps its value.
					try {
						pDriver.selectDropdownByText("id=" + fieldId, "");
					}
					catch(Exception ignore) {
						LOG.logFine(LOG_METHOD, "Unable to clear SELECT field [{0}]", fieldId);
					}
				}
				break;

			default:
				throw new MigrationException("Unsupported DFF field type: " + type);
		}

		// Validation ONLY when value exists
		if(!isEmptyValue) {
			// An empty target is not read back, because a cleared field may show a default or
			// display text.
			String newValue = pDriver.getElementValue(inputSelector);

			if(!Objects.equals(newValue == null ? null : newValue.trim(), pValue == null ? null : pValue.trim())) {
				throw new MigrationException(
					"DFF field [" + pPrompt + "] mismatch. Expected=[" + pValue + "] Actual=[" + newValue + "]"
				);
			}
		}

		LOG.logFinerExiting(LOG_METHOD);
	}

	/**
	 * When no context field is on the page this returns without error, so flexfields without a
	 * context selector still work.
	 */
	private void setDffContext(BrowserDriver pDriver, String pBrowserElement, String pValue) {

		String LOG_METHOD = "setDffContext";
		LOG.logFinerEntering(LOG_METHOD, pBrowserElement, pValue);

		// The XPath union matches either a select or an input whose id contains both the browser
		// element and "FLEX_Context".
		String fieldXpath =
			"//select[contains(@id,'" + pBrowserElement + "') and contains(@id,'FLEX_Context')]"
				+ "|" +
				"//input[contains(@id,'" + pBrowserElement + "') and contains(@id,'FLEX_Context')]";

		if(!pDriver.elementExists(fieldXpath)) {
			LOG.logFine(LOG_METHOD, "Context field not visible, skipping");
			return;
		}

		pDriver.waitElementExists(fieldXpath);

		String fieldId = pDriver.getElementAttribute(fieldXpath, "id");
		String root = fieldId.replace("::content", "");
		String type = CloudBrowserFieldHelper.determineFieldType(pDriver, root);

		String selectXpath = "//select[@id='" + fieldId + "']";
		String inputXpath = "//input[@id='" + fieldId + "']";

		LOG.logFine(LOG_METHOD, "Setting context. Value=[{0}] id=[{1}] type=[{2}]", pValue, fieldId, type);

		// Clear: select the blank option for selects, clear + space for text inputs; otherwise throw
		if(FlexCommonUtils.isEmpty(pValue)) {
			LOG.logFine(LOG_METHOD, "Attempting to CLEAR context");
			// A clear is done by choosing the blank option for a select and by clearing and typing
			// one space for a text input; any other type raises MigrationException.
			if("SELECT".equals(type) && pDriver.elementExists(selectXpath)) {
				pDriver.clickElement("id=" + fieldId);
				try {
					pDriver.selectDropdownByText("id=" + fieldId, "");
				}
				catch (Exception ignore) {
					LOG.logFine(LOG_METHOD, "Blank option not available, attempting fallback clear");
				}
			}
			else if("TEXT".equals(type) && pDriver.elementExists(inputXpath)) {
				// Clear, then type a single space
				pDriver.clearElement(inputXpath);
				pDriver.sendKeysToElement("id=" + fieldId, " ");
			}
			else {
				throw new MigrationException("Unable to clear context. id=[" + fieldId + "] type=[" + type + "]");
			}

			LOG.logFinerExiting(LOG_METHOD);

			return;
		}

		// A select is clicked before its option is chosen, while a text input is cleared before
		// typing so no old text remains.
		if("SELECT".equals(type) && pDriver.elementExists(selectXpath)) {
			pDriver.clickElement("id=" + fieldId);
			pDriver.selectDropdownByText("id=" + fieldId, pValue);
		}
		else if("TEXT".equals(type) && pDriver.elementExists(inputXpath)) {
			pDriver.clearElement(inputXpath);
			pDriver.setElementValue(inputXpath, pValue, false);
		}
		else {
			// The context is only applied when the detected type agrees with the element tag; a
			// mismatch or any other type raises MigrationException.
			throw new MigrationException("Context field not found: id=[" + fieldId + "] type=[" + type + "]");
		}

		// wait for UI to refresh segments
		pDriver.waitForTimeout(1000);

		LOG.logFinerExiting(LOG_METHOD);
	}

	@Override
	public String getActionKey() {
		return "DO_DFF";
	}
}
