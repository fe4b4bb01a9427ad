/*
 * Scans a browser grid one row at a time for the first record whose columns satisfy the action's
 * match mode, follows next-page controls when rows run out, and stores the matching row number in
 * the CSSREC_NO runner variable. findAndSetMatchingRecord resolves COMMON.var placeholders in the
 * comma-separated column list, picks the frame, and builds the expected values from FIELDn runner
 * variables or from the action detail value. It then loops: rowExists probes the first column for
 * the current record, and isMatch dispatches on the mode derived from the action key. Each column
 * template may hold a main and an alternative selector separated by '|', tried in that order. A
 * setFrame call overrides the runner's frame for the next scan only.
 */
package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FIND (<value1>,<value2>...) | (<selector1>,<selector2>...)
 */
public abstract class AbstractFindRecordAction extends BaseBrowserAction {
	static final protected FlexLogger LOG =
			FlexLogger.getLogger(AbstractFindRecordAction.class.getName());
	/**
	 * Caps the next-page clicks in one scan; once 100 clicks are used, the next missing row ends
	 * the scan with false.
	 */
	private static final int MAX_PAGE_CONTINUATIONS = 100;

	/**
	 * VALUE_MATCH compares each column against an expected value; ALL_EMPTY requires every column
	 * to be blank.
	 */
	public enum FindRecordMatchMode {
		VALUE_MATCH,
		ALL_EMPTY
	}

	/**
	 * Frame passed to every element lookup; a null frame is logged as the main page.
	 */
	protected Frame mFrame;

	/**
	 * Matches ${COMMON.var('name')} or ${COMMON.var("name")}; the \1 backreference requires the
	 * closing quote to equal the opening one, and group 2 is the name.
	 */
	private static final Pattern COMMON_VAR_PATTERN =
			Pattern.compile("\\$\\{COMMON\\.var\\((['\"])([^'\"]+)\\1\\)\\}");

	/**
	 * Set by setFrame and reset by the next findAndSetMatchingRecord, so an explicit frame is used
	 * for one scan only.
	 */
	private boolean mExplicitFrame;

	abstract protected SelectorType getSelectorType();

	@Override
	public abstract String getActionKey();

	/**
	 * First record number scanned, and the index the scan restarts from when a page change removes
	 * the current row; defaults to 0.
	 */
	protected int getStartFrom(ActionDetailContext pCtx) {

		return 0;
	}


	/**
	 * Picks the mode from the action key prefix; any other key throws, and because
	 * resolveExpectedValuesList calls this before the scan starts, an unknown key fails before any
	 * row is read.
	 */
	protected FindRecordMatchMode getFindRecordMatchMode() {

		String key = getActionKey();
		if (key.startsWith("IF_FIND_MATCHING_RECORD")) return FindRecordMatchMode.VALUE_MATCH;
		if (key.startsWith("IF_FIND_NULL_RECORD")) return FindRecordMatchMode.ALL_EMPTY;
		if (key.startsWith("IF_NOT_FIND_NULL_RECORD")) return FindRecordMatchMode.ALL_EMPTY;
		if (key.startsWith("FIND_NULL_RECORD")) return FindRecordMatchMode.ALL_EMPTY;
		if (key.startsWith("FIND_MATCHING_RECORD")) return FindRecordMatchMode.VALUE_MATCH;

		throw new MigrationException("Unknown find record action: " + key);
	}

	/**
	 * Turns the boolean result of the scan into a failure: no matching row throws instead of
	 * returning.
	 */
	@Override
	public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement,
			String pActionDetailValue, BrowserActionRunner pRunner) {

		String methodName = "run";
		LOG.logFinerEntering(methodName, pElement, pActionDetailValue);

		if (!findAndSetMatchingRecord(pDriver, pCtx, pElement, pActionDetailValue, pRunner)) {
			throw new MigrationException("No matching record found for element(s): " + pElement);
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * Scans the rows starting at the start record (following Next page
	 * continuations) and stores the number of the first matching row in CSSREC_NO.
	 * 
	 * - <b>VALUE_MATCH</b> (FIND_MATCHING_RECORD): all columns must match expected
	 * values (value list preferred over EX_VALUE list, with empty columns
	 * preserved).
	 * - <b>ALL_EMPTY</b> (FIND_NULL_RECORD): all matching columns must be blank.
	 * 
	 * @return true if matching record found
	 */
	public boolean findAndSetMatchingRecord(BrowserDriver pDriver, ActionDetailContext pCtx,
			String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {

		String methodName = "findAndSetMatchingRecord";

		requireElement(pElement);

		String resolvedElement = resolveFindElementTemplate(pElement, pRunner);
		// Blank entries are dropped, so "a,,b" yields two columns, and an all-blank list reaches
		// the throw below.
		List<String> matchingElements = splitElements(resolvedElement);
		if (matchingElements.isEmpty()) {
			throw new MigrationException("No matching elements supplied for " + getActionKey());
		}

		// Consumes an explicit frame from setFrame; without the reset, that frame would stick for
		// later scans.
		if (mExplicitFrame) {
			mExplicitFrame = false;
		} else {
			// Default to the runner's current frame
			mFrame = getCurrentFrame(pRunner);
		}
		LOG.logFiner(methodName, "FIND using frame [{0}]", mFrame != null ? mFrame.url() : "main page");

		int elementCount = matchingElements.size();
		List<String> expectedValues = resolveExpectedValuesList(pCtx, resolvedElement, pActionDetailValue,
				pRunner, elementCount);
		// May be null when no FIELD bindings exist; rowMatches uses it only to detect plan columns
		// that must be blank in the browser.
		List<String> fieldValuesForColumns = getFieldValuesForColumns(pCtx.actionDetail(), pRunner,
				elementCount);
		int recordNo = getStartFrom(pCtx);
		int pageContinuations = 0;

		// Give the page a moment to settle before scanning rows
		pDriver.waitForTimeout(1000);

		pDriver.waitForLoad();

		while (true) {

			// Only the first column decides whether a row exists; the other columns are read only
			// inside isMatch.
			String firstSelector = resolveSelector(matchingElements.get(0), recordNo);

			LOG.logFiner(methodName, "Checking record [{0}] using selector [{1}]", recordNo,
					firstSelector);

			boolean exists = rowExists(pDriver, firstSelector);

			if (!exists) {
				LOG.logFiner(methodName, "No element found for record [{0}]. Checking Next page continuation.",
						recordNo);

				// The cap is checked before clicking, so a grid whose next-page control never runs
				// out still stops.
				if (pageContinuations >= MAX_PAGE_CONTINUATIONS) {
					LOG.logFiner(methodName, "Max page continuations " + MAX_PAGE_CONTINUATIONS + " reached at record "
							+ recordNo + ". Stopping FIND.");
					return false;
				}

				// After a page change, the same record number is rechecked without incrementing;
				// for example, if record 10 was missing and still is after the click, the scan
				// restarts at getStartFrom, but if row 10 now appears, it continues at 10.
				if (NextPageContinuation.clickNextPage(pDriver, mFrame)) {
					pageContinuations++;
					pDriver.waitForLoad();

						boolean sameIndexExists = rowExists(pDriver, firstSelector);
						if (sameIndexExists) {
							LOG.logFiner(methodName,
									"Next page clicked. Row [{0}] still exists so continuing from the same index.",
									recordNo);
						} else {
							int startFrom = getStartFrom(pCtx);
							LOG.logFiner(methodName,
									"Next page clicked. Row [{0}] is gone so resetting to startFrom [{1}].",
									recordNo, startFrom);
							recordNo = startFrom;
						}
					continue;
				}

				LOG.logFiner(methodName, "No Next page continuation. Stopping FIND at record [{0}].",
						recordNo);
				return false;
			}


			if (isMatch(pDriver, matchingElements, expectedValues, recordNo, fieldValuesForColumns)) {
				LOG.logFiner(methodName, "Matching record found [{0}]", recordNo);

				// Stored as a string so later steps can substitute it into selectors.
				pRunner.setGroovyVariable("CSSREC_NO", String.valueOf(recordNo));

				return true;
			}

			recordNo++;
		}
	}

	/**
	 * In ALL_EMPTY mode the expected values are ignored; each column is read with getRowValue,
	 * which returns null when neither selector finds an element, and that null goes to the
	 * predicate as is.
	 */
	protected boolean isMatch(BrowserDriver pDriver, List<String> pMatchingElements,
			List<String> pExpectedValues, int pRecordNo, List<String> pFieldValuesForColumns) {

		return switch (getFindRecordMatchMode()) {
		case VALUE_MATCH -> rowMatches(pDriver, pMatchingElements, pExpectedValues, pRecordNo,
				pFieldValuesForColumns);
		case ALL_EMPTY -> allColumnsSatisfy(pDriver, pMatchingElements, pRecordNo,
				FlexCommonUtils::isEmpty);
		};
	}

	/** Splits comma-separated expected values; does not strip empty entries. */
	static List<String> splitExpectedValuesPreservingEmpty(String pResolvedValue, int pElementCount) {
		// An empty value yields an empty list, and rowMatches then compares every column against
		// "".
		if (FlexCommonUtils.isEmpty(pResolvedValue)) {
			return List.of();
		}
		// A single column keeps the whole value, commas included.
		if (pElementCount <= 1) {
			return List.of(pResolvedValue);
		}
		// The -1 limit keeps trailing empty parts; the list is padded or cut to the column count,
		// so "a,,b" with 4 columns gives [a, "", b, ""] and "a,b,c" with 2 gives [a, b].
		String[] parts = pResolvedValue.split(",", -1);
		List<String> values = new java.util.ArrayList<>(pElementCount);
		for (int i = 0; i < pElementCount; i++) {
			values.add(i < parts.length ? parts[i].trim() : "");
		}
		return values;
	}

	/**
	 * Prefer resolved FIELD1..FIELDn (legacy record values) over EX_VALUE lists.
	 */
	protected List<String> resolveExpectedValuesList(ActionDetailContext pCtx, String pElement,
			String pActionDetailValue, BrowserActionRunner pRunner, int pElementCount) {

		// For ALL_EMPTY this list is built but never compared.
		if (getFindRecordMatchMode() != FindRecordMatchMode.VALUE_MATCH) {
			return splitExpectedValuesPreservingEmpty(pActionDetailValue, pElementCount);
		}

		List<String> fieldValues = getFieldValuesForColumns(pCtx.actionDetail(), pRunner, pElementCount);
		// Null means no FIELD bindings, so the split action detail value is used instead.
		if (fieldValues != null) {
			return buildExpectedValuesList(fieldValues, pElementCount);
		}

		return splitExpectedValuesPreservingEmpty(pActionDetailValue, pElementCount);
	}

	/** Pads or truncates FIELD values to match {@code pElementCount} browser columns. */
	static List<String> buildExpectedValuesList(List<String> pFieldValues, int pElementCount) {

		// Pads with "" or truncates; for example, [x] for 3 columns gives [x, "", ""].
		List<String> merged = new java.util.ArrayList<>(pElementCount);
		for (int i = 0; i < pElementCount; i++) {
			if (i < pFieldValues.size()) {
				merged.add(pFieldValues.get(i));
			} else {
				merged.add("");
			}
		}
		return merged;
	}

	/**
	 * Legacy comparison values from the outer plan: resolved FIELD1..FIELDn
	 * runner variables, one per comparison column.
	 *
	 * @return null when no FIELD bindings exist and EX_VALUE should be used
	 */
	static List<String> getFieldValuesForColumns(ActionDetail pActionDetail,
			BrowserActionRunner pRunner, int pElementCount) {

		// Trailing blank CSS fields are dropped so the count ends at the last used field: [A, B,
		// "", ""] counts as 2, while an interior blank is kept.
		List<String> cssFields = trimTrailingEmptyCssFields(pActionDetail.getCSSFieldsList());

		int fieldCount = resolveFieldValueColumnCount(cssFields.size(), pRunner, pElementCount);
		// Zero columns returns null, which tells callers to fall back to the action detail value.
		if (fieldCount <= 0) {
			return null;
		}

		List<String> values = new java.util.ArrayList<>(fieldCount);
		for (int i = 0; i < fieldCount; i++) {
			// FIELD variables are 1-based; an unbound one becomes "", so it counts as an empty
			// plan column in rowMatches.
			Object rawValue = pRunner.getGroovyVariable("FIELD" + (i + 1));
			values.add(rawValue != null ? rawValue.toString() : "");
		}
		return values;
	}

	/** Number of comparison columns sourced from FIELD* bindings (0 = use EX_VALUE). */
	static int resolveFieldValueColumnCount(int pCssFieldCount, BrowserActionRunner pRunner,
			int pElementCount) {

		// With 2 CSS fields and 4 columns, a bound FIELD3 widens the count to 4, otherwise it
		// stays 2; with no CSS fields, more than one column and a bound FIELD2 give the column
		// count, and anything else gives 0.
		if (pCssFieldCount > 0) {
			if (pElementCount > pCssFieldCount && hasBoundFieldValue(pRunner, pCssFieldCount + 1)) {
				return pElementCount;
			}
			return pCssFieldCount;
		}

		if (pElementCount > 1 && hasBoundFieldValue(pRunner, 2)) {
			return pElementCount;
		}

		return 0;
	}

	/**
	 * Bound means non-null; an empty-string value counts as bound.
	 */
	static boolean hasBoundFieldValue(BrowserActionRunner pRunner, int pFieldIndex) {
		return pRunner.getGroovyVariable("FIELD" + pFieldIndex) != null;
	}

	private static List<String> trimTrailingEmptyCssFields(List<String> pCssFields) {

		// Works on a copy so the action detail's own list is not shortened.
		List<String> cssFields = new java.util.ArrayList<>(pCssFields);
		while (!cssFields.isEmpty() && FlexCommonUtils.isEmpty(cssFields.get(cssFields.size() - 1))) {
			cssFields.remove(cssFields.size() - 1);
		}
		return cssFields;
	}


	protected boolean allColumnsSatisfy(BrowserDriver pDriver, List<String> pMatchingElements,
			int pRecordNo, Predicate<String> pValuePredicate) {

		// Stops at the first column whose value fails the predicate.
		for (String element : pMatchingElements) {
			String value = getRowValue(pDriver, element, pRecordNo);
			if (!pValuePredicate.test(value)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Polls the main and then the alternative selector every 200 ms for up to 5000 ms, so each
	 * missing row costs about five seconds before the scan moves to paging.
	 */
	protected boolean rowExists(BrowserDriver pDriver, String pSelector) {

		String methodName = "rowExists";

		String[] selectors = splitAlternativeElements(pSelector);

		String mainSelector = buildSelector(selectors[0], getSelectorType());
		String altSelector = selectors[1] != null
				? buildSelector(selectors[1], getSelectorType())
				: null;

		long start = System.currentTimeMillis();
		long timeoutMs = 5000;

		while (System.currentTimeMillis() - start < timeoutMs) {

			boolean mainExists = pDriver.elementExists(mFrame, mainSelector);
			if (mainExists) {
				LOG.logFiner(methodName, "Main selector found: [{0}]", mainSelector);
				return true;
			}

			if (altSelector != null) {
				boolean altExists = pDriver.elementExists(mFrame, altSelector);
				if (altExists) {
					LOG.logFiner(methodName, "Main selector not found: [{0}]", mainSelector);
					LOG.logFiner(methodName, "Alternative selector found and will be used: [{0}]",
							altSelector);
					return true;
				}
			}

			pDriver.waitForTimeout(200);
		}

		LOG.logFiner(methodName, "Main selector not found: [{0}]", mainSelector);

		if (altSelector != null) {
			LOG.logFiner(methodName, "Alternative selector not found: [{0}]", altSelector);
		}

		return false;
	}

	/**
	 * Compares plan values (FIELD1..FIELDn) with the browser column values
	 * on the grid row.
	 */
	protected boolean rowMatches(BrowserDriver pDriver, List<String> pMatchingElements,
			List<String> pExpectedValues, int pRecordNo, List<String> pFieldValuesForColumns) {

		// A plan column that is empty requires an empty browser column instead of a value
		// comparison; every other column must equal its expected value through the main or the
		// alternative selector.
		for (int i = 0; i < pMatchingElements.size(); i++) {

			String resolved = resolveSelector(pMatchingElements.get(i), pRecordNo);
			String[] selectors = splitAlternativeElements(resolved);

			// False when the FIELD list is null or shorter than the columns, so those columns fall
			// through to the value comparison.
			if (isPlanColumnEmpty(i, pFieldValuesForColumns)) {
				if (!browserColumnIsEmpty(pDriver, selectors)) {
					LOG.logFiner("rowMatches",
							"Plan FIELD{0} is null or empty but browser column [{1}] is not empty",
							i + 1, i);
					return false;
				}
				LOG.logFiner("rowMatches",
						"Plan FIELD{0} is null or empty and browser column [{1}] is empty",
						i + 1, i);
				continue;
			}

			String expected = i < pExpectedValues.size() ? pExpectedValues.get(i) : "";
			if (!fieldValueMatches(pDriver, selectors, expected)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Looks only at FIELD values, never at the split action detail value.
	 */
	static boolean isPlanColumnEmpty(int pColumnIndex, List<String> pFieldValuesForColumns) {

		if (pFieldValuesForColumns != null && pColumnIndex < pFieldValuesForColumns.size()) {
			return FlexCommonUtils.isEmpty(pFieldValuesForColumns.get(pColumnIndex));
		}
		return false;
	}

	/** Plan column is empty (null/blank); browser column must be empty too. */
	protected boolean browserColumnIsEmpty(BrowserDriver pDriver, String[] pSelectors) {

		String mainSelector = buildSelector(pSelectors[0], getSelectorType());
		boolean mainExists = pDriver.elementExists(mFrame, mainSelector);
		String mainValue = mainExists ? pDriver.getElementValue(mFrame, mainSelector) : null;

		boolean hasAlt = pSelectors[1] != null;
		String altSelector = hasAlt
				? buildSelector(pSelectors[1], getSelectorType())
				: null;
		boolean altExists = hasAlt && pDriver.elementExists(mFrame, altSelector);
		String altValue = altExists ? pDriver.getElementValue(mFrame, altSelector) : null;

		boolean empty;
		if (mainExists) {
			empty = FlexCommonUtils.isEmpty(mainValue);
		} else if (hasAlt && altExists) {
			empty = FlexCommonUtils.isEmpty(altValue);
		} else {
			empty = true;
		}

		LOG.logFiner("browserColumnIsEmpty",
				"Empty check. Main=[{0}] mainExists=[{1}] mainValue=[{2}] alt=[{3}] altExists=[{4}] altValue=[{5}] empty=[{6}]",
				mainSelector,
				mainExists,
				mainValue,
				altSelector,
				altExists,
				altValue,
				empty);

		return empty;
	}

	/**
	 * Exact, untrimmed string equality; a missing element reads as null, which equals only a null
	 * expected value.
	 */
	private boolean fieldValueMatches(BrowserDriver pDriver, String[] pSelectors, String pExpected) {

		String methodName = "fieldValueMatches";

		String mainSelector = buildSelector(pSelectors[0], getSelectorType());
		String mainValue = readValueIfExists(pDriver, mainSelector);
		if (java.util.Objects.equals(pExpected, mainValue)) {
			LOG.logFiner(methodName,
					"Main selector value matched. Selector=[{0}], Expected=[{1}], Actual=[{2}]",
					mainSelector, pExpected, mainValue);
			return true;
		}
		LOG.logFiner(methodName,
				"Main selector found but value did not match. Selector=[{0}], Expected=[{1}], Actual=[{2}]",
				mainSelector, pExpected, mainValue);

		if (pSelectors[1] == null) {
			return false;
		}

		String altSelector = buildSelector(pSelectors[1], getSelectorType());
		String altValue = readValueIfExists(pDriver, altSelector);
		if (java.util.Objects.equals(pExpected, altValue)) {
			LOG.logFiner(methodName,
					"Alternative selector value matched and will be used. Selector=[{0}], Expected=[{1}], Actual=[{2}]",
					altSelector, pExpected, altValue);
			return true;
		}
		LOG.logFiner(methodName,
				"Alternative selector value did not match. Selector=[{0}], Expected=[{1}], Actual=[{2}]",
				altSelector, pExpected, altValue);
		return false;
	}

	private String readValueIfExists(BrowserDriver pDriver, String pSelector) {

		// Single check with no wait; rowExists has already waited for the row's first column.
		boolean exists = pDriver.elementExists(mFrame, pSelector);
		if (!exists) {
			LOG.logFiner("readValueIfExists", "Selector not found while reading value: [{0}]",
					pSelector);
			return null;
		}

		return pDriver.getElementValue(mFrame, pSelector);
	}

	/**
	 * Resolves COMMON.var('name') in FIND elements; preserves CSSREC_NO for
	 * per-iteration row resolution. Other variables must already exist on the
	 * runner (e.g. LOOP_VAR1).
	 */
	protected String resolveFindElementTemplate(String pElement,
			BrowserActionRunner pRunner) {

		// Trims and strips surrounding quotes before placeholders are replaced, so a quoted
		// element list resolves like an unquoted one.
		return resolveCommonVarPlaceholders(normalizeSelector(pElement), pRunner);
	}

	static String resolveCommonVarPlaceholders(String pTemplate,
			BrowserActionRunner pRunner) {

		if (FlexCommonUtils.isEmpty(pTemplate)) {
			return pTemplate;
		}

		Matcher matcher = COMMON_VAR_PATTERN.matcher(pTemplate);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String varName = matcher.group(2);
			// The CSSREC_NO placeholder is copied back unchanged so resolveSelector can fill in
			// each row number later.
			if ("CSSREC_NO".equals(varName)) {
				// quoteReplacement is needed because the matched text starts with "${", which
				// appendReplacement would otherwise read as a group reference.
				matcher.appendReplacement(result,
						Matcher.quoteReplacement(matcher.group(0)));
				continue;
			}
			Object value = pRunner.getGroovyVariable(varName);
			// Any other variable must already be bound on the runner, or the whole FIND fails.
			if (value == null) {
				throw new MigrationException(
						"Unresolved COMMON.var('" + varName + "') in FIND element: " + pTemplate);
			}
			matcher.appendReplacement(result,
					Matcher.quoteReplacement(value.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	protected String resolveSelector(String pTemplate, int pRecordNo) {

		String row = String.valueOf(pRecordNo);

		String resolved = pTemplate;

		// Both quoted placeholder forms are replaced before the bare name; the reverse order would
		// leave ${COMMON.var('3')}. For example, "//tr[CSSREC_NO]/td" with record 3 becomes
		// "//tr[3]/td".
		resolved = resolved.replace("${COMMON.var('CSSREC_NO')}", row);
		resolved = resolved.replace("${COMMON.var(\"CSSREC_NO\")}", row);
		resolved = resolved.replace("CSSREC_NO", row);

		resolved = normalizeSelector(resolved);

		LOG.logFine("resolveSelector", "Resolved selector: [{0}] to [{1}]", pTemplate, resolved);

		return resolved;
	}

	/**
	 * Falls back to the alternative selector only when the main element is missing; an existing
	 * main element with an empty value is returned as is.
	 */
	protected String getRowValue(BrowserDriver pDriver, String pElement, int pRecordNo) {

		String resolved = resolveSelector(pElement, pRecordNo);
		String[] selectors = splitAlternativeElements(resolved);

		String mainSelector = buildSelector(selectors[0], getSelectorType());
		if (mFrame != null) {
			LOG.logFiner("getRowValue", "Getting selector [{0}] using LOV frame [{1}]",
					mainSelector, mFrame.url());
		}
		String mainValue = readValueIfExists(pDriver, mainSelector);
		if (mainValue != null) {
			return mainValue;
		}

		if (selectors[1] == null) {
			return null;
		}

		String altSelector = buildSelector(selectors[1], getSelectorType());
		return readValueIfExists(pDriver, altSelector);
	}

	protected String normalizeSelector(String pSelector) {

		if (pSelector == null)
			return null;

		String selector = pSelector.trim();

		// The length check stops a lone quote character from being stripped; for example, ' "a|b"
		// ' becomes a|b.
		if (selector.length() >= 2 && selector.startsWith("\"") && selector.endsWith("\"")) {
			selector = selector.substring(1, selector.length() - 1);
		}

		return selector.trim();
	}


	public void setFrame(Frame pFrame) {

		mFrame = pFrame;
		mExplicitFrame = true;
	}

	/**
	 * Splits at the first '|' only and always returns two entries, with the alternative null when
	 * it is absent or blank; "x|y|z" gives x and "y|z".
	 */
	protected String[] splitAlternativeElements(String pElement) {

		if (pElement == null) {
			return new String[] { null, null };
		}

		int idx = pElement.indexOf('|');
		if (idx < 0) {
			return new String[] { pElement.trim(), null };
		}

		String main = pElement.substring(0, idx).trim();
		String alt = pElement.substring(idx + 1).trim();

		if (alt.isEmpty()) {
			alt = null;
		}

		return new String[] { main, alt };
	}
}
