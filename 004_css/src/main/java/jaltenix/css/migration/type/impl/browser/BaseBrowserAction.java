/*
 * Abstract base for browser actions: it declares run and getActionKey and holds an optional result
 * value whose flag tells a value set to null apart from none set. It also provides helpers for
 * building selectors, pressing named keys, splitting comma lists, rejecting empty inputs and
 * detecting date fields. Selector and XPath literal building delegate to BrowserSelectorUtils.
 */
package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The base class for all browser action implementations.
 */
public abstract class BaseBrowserAction {
	private String mVariableValue;
	/**
	 * Kept apart from the value so that setting null still counts as set.
	 */
	private boolean mVariableValueSet;

	abstract public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement,
			String pActionDetailValue, BrowserActionRunner pRunner);

	abstract public String getActionKey();

	protected void setVariableValue(String pValue) {
		mVariableValueSet = true;
		mVariableValue = pValue;
	}

	public String getVariableValue() {
		return mVariableValue;
	}

	public boolean isVariableValueSet() {
		return mVariableValueSet;
	}

	/** Forgets the variable value of an earlier run; actions are shared across runs. */
	public void clearVariableValue() {
		mVariableValueSet = false;
		mVariableValue = null;
	}

	public static String buildSelector(String pValue, SelectorType pType) {

		return BrowserSelectorUtils.buildSelector(pValue, pType);
	}

	/**
	 * The element is "selector|KEY"; split limit 2 means only the first '|' separates, and key
	 * names are matched case-sensitively. For example, "#q|RETURN" presses Enter on #q, and any
	 * unlisted key throws.
	 */
	protected final void sendKeysToElement(BrowserDriver pDriver, String pElement,
			SelectorType pType, String pFunctionNameForLogs) {

		requireValue(pElement, String.format("%s called with empty element", pFunctionNameForLogs));

		String[] parts = pElement.split("\\|", 2);
		// With no '|', split gives one part and the call throws.
		if (parts.length != 2) {
			throw new MigrationException(String.format(
					"%s requires selector|attribute. Value=[%s]", pFunctionNameForLogs, pElement));
		}

		String element = parts[0].trim();
		String key = parts[1].trim();

		String keyToPress = switch (key) {
		case "ENTER", "RETURN" -> "Enter";
		case "TAB" -> "Tab";
		case "BACKSPACE" -> "Backspace";
		case "DELETE" -> "Delete";
		case "HOME" -> "Home";
		case "END" -> "End";
		case "PAGE_UP" -> "PageUp";
		case "PAGE_DOWN" -> "PageDown";
		case "ARROW_UP" -> "ArrowUp";
		case "ARROW_DOWN" -> "ArrowDown";
		case "ARROW_LEFT" -> "ArrowLeft";
		case "ARROW_RIGHT" -> "ArrowRight";
		default -> throw new MigrationException(
				String.format("%s key [%s] is not currently supported", pFunctionNameForLogs, key));
		};

		pDriver.sendKeysToElement(buildSelector(element, pType), keyToPress);
	}

	/**
	 * Splits on every comma with no escaping, so a comma inside a selector splits it; parts are
	 * trimmed and blanks dropped.
	 */
	protected List<String> splitElements(String pValue) {
		if (FlexCommonUtils.isEmpty(pValue)) {
			return List.of();
		}
		return Arrays.stream(pValue.split(","))
				.map(String::trim)
				.filter(FlexCommonUtils::isNotEmpty)
				.toList();
	}

	protected static String xpathLiteral(String pValue) {

		return BrowserSelectorUtils.xpathLiteral(pValue);
	}

	protected Frame getCurrentFrame(BrowserActionRunner pRunner) {

		// A null runner gives a null frame.
		return pRunner != null ? pRunner.getCurrentFrame() : null;
	}

	protected void requireActionDetailValue(String pValue) {

		requireValue(pValue, String.format("%s resolved to empty value", getActionKey()));
	}

	protected void requireElement(String pElement) {
		requireValue(pElement, String.format("%s called with empty element", getActionKey()));
	}

	protected void requireValue(String pValue, String pMessageWhenEmpty) {
		if (FlexCommonUtils.isEmpty(pValue)) {
			throw new MigrationException(pMessageWhenEmpty);
		}
	}

	protected boolean isDateOrTimestampField(ActionDetailContext pCtx) {
		// True only when the context, action detail, data record, CSS field name, record field and
		// field definition are all present and the type is Date or TimeStamp; any missing link
		// gives false.
		if (pCtx == null || pCtx.actionDetail() == null || pCtx.dataRecord() == null) {
			return false;
		}
		String cssField = pCtx.actionDetail().getCssField();
		if (FlexCommonUtils.isEmpty(cssField)) {
			return false;
		}
		DataRecord.DataRecordField field = pCtx.dataRecord().getRecordField(cssField);
		if (field == null || field.getFieldDef() == null) {
			return false;
		}
		DataTypeEnum dataType = field.getFieldDef().getDataType();
		return dataType == DataTypeEnum.Date || dataType == DataTypeEnum.TimeStamp;
	}
}
