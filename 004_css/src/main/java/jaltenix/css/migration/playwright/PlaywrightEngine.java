/*
 * Drives one browser page through Playwright for a migration run: start() obtains a
 * FlexPlaywrightSession and takes its page as the current page mPage, and start() must run before
 * any other page method because mPage is null until then. Nearly every action runs its selector
 * through BrowserSelectorUtils.normalizeSelector, then resolves it against a given Frame or, when
 * the frame is null, against mPage. switchToLatestTab, openLovAndSwitch and
 * selectOptionByTextAndSwitch replace mPage; the last two save the opener in mPreviousPage so
 * switchBackToPreviousPage can restore it. Dropdown selection first checks that the element is a
 * select, may skip an unchanged choice, polls for the wanted option, then selects it and pauses.
 * Most waits are wall-clock polling loops that end in a MigrationBrowserException.
 */
package jaltenix.css.migration.playwright;

import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.Download;
import com.microsoft.playwright.ElementHandle;
import com.microsoft.playwright.Frame;
import com.microsoft.playwright.Locator;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.PlaywrightException;
import com.microsoft.playwright.TimeoutError;
import com.microsoft.playwright.options.SelectOption;
import com.microsoft.playwright.options.WaitForSelectorState;

import jaltenix.core.browser.automation.FlexPlaywrightSession;
import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PlaywrightEngine implements AutoCloseable {
	private static final FlexLogger LOG = FlexLogger.getLogger(PlaywrightEngine.class.getName());

	/**
	 * Session created by start(); it stays null until then, so close() checks it before closing.
	 */
	private FlexPlaywrightSession mSession;
	/**
	 * Page that frame-less actions run against and whose context, frames and keyboard are used;
	 * the switching methods reassign it.
	 */
	private Page mPage;
	/**
	 * Opener saved by the two switch-to-popup methods; switchBackToPreviousPage restores it and
	 * then resets it to null, so only one level of return is kept.
	 */
	private Page mPreviousPage;
	private final String mPlaywrightRootDirectory;
	private final boolean mHeadless;
	private final PlaywrightBrowserManager.BrowserEnum mType;
	private String mBrowserLoginScript;
	/**
	 * Never null: the setter replaces a null argument with an empty map, and login passes this map
	 * to the script evaluator.
	 */
	private Map<String, Serializable> mEnvironmentProperties = Collections.emptyMap();
	/**
	 * Never null for the same reason; it is only passed through to the login script evaluator.
	 */
	private List<String> mSecureValues = Collections.emptyList();

	/**
	 * Milliseconds, held as a double because Playwright timeout options take doubles; used as the
	 * click and double-click timeout (20 s).
	 */
	static final double DEFAULT_TIMEOUT = 20000;
	/**
	 * Milliseconds; waitForSelectOption casts it to long as its polling bound of 60 s and quotes
	 * it in its error message.
	 */
	static final double LONG_TIMEOUT = 60000;
	/**
	 * Upper bound for {@link #waitUntilPageLoadStarts()} waiting for document.readyState
	 * to flip out of complete.
	 */
	private static final long DEFAULT_LOAD_START_LIMIT_MS = 10000;
	/**
	 * Polling interval for {@link #waitUntilPageLoadStarts()}.
	 */
	private static final long DEFAULT_LOAD_START_POLL_MS = 100;
	/**
	 * Maximum attempts used by {@link #openLovAndSwitch(String)} when the LOV popup open
	 * times out.
	 */
	private static final int LOV_OPEN_MAX_ATTEMPTS = 3;

	/**
	 * Only stores configuration; no browser exists until start() is called.
	 */
	public PlaywrightEngine(String pApplicationRootDirectory, PlaywrightBrowserManager.BrowserEnum pType, boolean pHeadless) {
		this.mPlaywrightRootDirectory = pApplicationRootDirectory;
		this.mType = pType;
		this.mHeadless = pHeadless;
	}

	/**
	 * Start the browser session.
	 */
	public void start() {
		// The session is requested with a fixed desktop user-agent string, and the page it hands
		// back becomes the current page.
		mSession = FlexPlaywrightSession.getInstance(mPlaywrightRootDirectory, mType, mHeadless,
			"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/147.0.0.0 Safari/537.36 Edg/147.0.0.0");
		mPage = mSession.getPage();
	}

	/**
	 * Navigate to URL.
	 */
	public void navigate(String pUrl) {
		mPage.navigate(pUrl);
	}

	/**
	 * Caches the BROWSER_LOGIN_SCRIPT entry as a String for login(); passing null, or a map
	 * without that key, leaves the script null so login() falls back to BrowserLoginHelper.
	 */
	public void setEnvironmentProperties(Map<String, Serializable> pEnvironmentProperties) {
		mEnvironmentProperties = pEnvironmentProperties != null ? pEnvironmentProperties : Collections.emptyMap();
		Serializable lScript = mEnvironmentProperties.get("BROWSER_LOGIN_SCRIPT");
		mBrowserLoginScript = lScript != null ? lScript.toString() : null;
	}

	public void setSecureValues(List<String> pSecureValues) {
		mSecureValues = pSecureValues != null ? pSecureValues : Collections.emptyList();
	}

	/**
	 * Login via the Environment browser login script when configured; otherwise use the default login helper.
	 */
	public void login(String pUrl, String pUsername, String pPassword) {
		// A configured script fully replaces the default helper: the return after evaluation stops
		// BrowserLoginHelper from also running. A MigrationBrowserException from the script is
		// rethrown unchanged to keep its message, and any other exception is wrapped with the URL.
		if (FlexCommonUtils.isNotEmpty(mBrowserLoginScript)) {
			LOG.logInfo("login", "Using Environment browser login script for {0}", pUrl);
			try {
				BrowserLoginScriptEvaluator.evaluate(mBrowserLoginScript, pUrl, pUsername, pPassword, mPage, mEnvironmentProperties, mSecureValues);
			} catch(MigrationBrowserException lEx) {
				throw lEx;
			} catch(Exception lEx) {
				throw new MigrationBrowserException("Environment browser login script failed for URL [" + pUrl + "]", lEx);
			}
			return;
		}
		BrowserLoginHelper.login(mPage, pUrl, pUsername, pPassword);
	}

	/**
	 * Called after an action; small delay + load state.
	 */
	public void waitForLoad() {
		// Pauses 100 ms on each side of waitForLoadState, which with no argument waits for the
		// load state, so the whole call takes at least 200 ms even on a page that has already
		// loaded.
		mPage.waitForTimeout(100); // small delay to allow DOM updates
		mPage.waitForLoadState();
		mPage.waitForTimeout(100); // small delay after load
	}

	/**
	 * Wait for browser load to start, bounded by {@link #DEFAULT_LOAD_START_LIMIT_MS}. After a
	 * navigation, <code>document.readyState</code> starts as <code>complete</code> and only transitions (loading) 
	 * once the next document begins parsing. Use a short polling loop so callers can continue as soon as load starts.
	 * Once load has started, caller should call {@link #waitForLoad()}
	 * so <code>Page.waitForLoadState()</code> can block until load completes.
	 * If load never starts in the timeout window, return and continue with the caller's follow-up wait.
	 */
	public void waitUntilPageLoadStarts() {
		String lMethodName = "waitUntilPageLoadStarts";
		// The deadline is fixed once; with 100 ms pauses plus the cost of each evaluate, the loop
		// checks readyState at most about 100 times.
		long lDeadline = System.currentTimeMillis() + DEFAULT_LOAD_START_LIMIT_MS;
		while(System.currentTimeMillis() < lDeadline) {
			try {
				Object lReadyState = mPage.evaluate("() => document.readyState");
				// Any value other than complete, such as loading or interactive, means the next
				// document has begun; a null result just keeps polling.
				if(lReadyState != null && !"complete".equals(lReadyState.toString())) {
					return;
				}
			} catch(PlaywrightException pEx) {
				/*
				 * page.evaluate throws PlaywrightException ("Execution context was destroyed") when the page
				 * navigates between calls. That means navigation has started, so continue with
				 * Page.waitForLoadState() for the rest of the wait.
				 */
				if(isNavigationContextDestroyed(pEx)) {
					LOG.logFiner(lMethodName, "Navigation detected (execution context destroyed); continuing to waitForLoad");
					return;
				}
				// Playwright errors that are not a destroyed execution context propagate to the
				// caller.
				throw pEx;
			}
			mPage.waitForTimeout(DEFAULT_LOAD_START_POLL_MS);
		}
		// Running out of time is not an error: the method returns normally so the caller's
		// waitForLoad still runs.
		LOG.logFiner(lMethodName, "Load start not detected within {0}ms; continuing to waitForLoad", DEFAULT_LOAD_START_LIMIT_MS);
	}

	private static boolean isNavigationContextDestroyed(Throwable pThrowable) {
		// Walks the whole cause chain and matches on message text, so a wrapped exception whose
		// cause carries the message is also treated as navigation.
		for(Throwable lCurrent = pThrowable; lCurrent != null; lCurrent = lCurrent.getCause()) {
			String lMessage = lCurrent.getMessage();
			if(lMessage != null && lMessage.contains("Execution context was destroyed")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Close browser.
	 */
	@Override
	public void close() {
		// Calling close() before start() does nothing because mSession is still null.
		if(mSession != null) {
			mSession.close();
		}
	}

	/**
	 * Wait in milliseconds.
	 */
	public void waitForTimeout(int pMillis) {
		mPage.waitForTimeout(pMillis);
	}

	/**
	 * Switch to newest tab (last page).
	 */
	public void switchToLatestTab() {
		// Takes the last page in the context's list as the newest; with a single page mPage is
		// left unchanged. mPreviousPage is not set here, so switchBackToPreviousPage cannot return
		// from this switch.
		List<Page> lPages = mPage.context().pages();
		if(lPages.size() > 1) {
			mPage = lPages.get(lPages.size() - 1);
		}
	}

	/**
	 * Clear input for selector.
	 */
	public void clear(String pSelector) {
		clear(null, pSelector);
	}

	/**
	 * Clear input within frame.
	 */
	public void clear(Frame pFrame, String pSelector) {
		// first() limits the action to the first match so a selector hitting several inputs does
		// not raise Playwright's strict-mode error; fill with an empty string clears the field.
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		lLoc.first().fill("");
	}

	/**
	 * Click element by selector.
	 */
	public void click(String pSelector) {
		click(null, pSelector);
	}

	/**
	 * Click element within frame.
	 */
	public void click(Frame pFrame, String pSelector) {
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// Playwright's actionability waits apply, bounded by DEFAULT_TIMEOUT of 20 s.
		lLoc.first().click(new Locator.ClickOptions().setTimeout(DEFAULT_TIMEOUT));
	}

	/**
	 * Click a radio button by required value (exact match, or match after dropping the last 8 characters of the button value).
	 */
	public void clickRadioButtonByValue(String pSelector, String pRequiredValue) {
		clickRadioButtonByValue(null, pSelector, pRequiredValue);
	}

	/**
	 * Click a radio button within frame by required value.
	 */
	public void clickRadioButtonByValue(Frame pFrame, String pSelector, String pRequiredValue) {
		Locator lLocator = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// The count is read once, so radio buttons added after this point are not examined.
		int lCount = lLocator.count();
		// A null required value becomes an empty string, which matches only a button whose value
		// attribute is exactly empty.
		String lRequiredValue = pRequiredValue == null ? "" : pRequiredValue;

		// Buttons are tried in DOM order and the first match is clicked; when none match, a
		// MigrationBrowserException naming the selector and value is thrown.
		for(int i = 0; i < lCount; i++) {
			Locator lLoc = lLocator.nth(i);
			String lButtonValue = lLoc.getAttribute("value");
			if(matchesRadioButtonValue(lButtonValue, lRequiredValue)) {
				lLoc.click(new Locator.ClickOptions().setTimeout(DEFAULT_TIMEOUT));
				return;
			}
		}
		throw new MigrationBrowserException("Radio button not found. Selector=[" + pSelector + "], RequiredValue=[" + lRequiredValue + "]");
	}

	/**
	 * Accepts an exact match, or a match after cutting the last 8 characters from a value longer
	 * than 8. Example: required Y against button value Y00001234 (9 characters) cuts to Y and
	 * matches; values of 8 characters or fewer, and null values, can only match exactly.
	 */
	private boolean matchesRadioButtonValue(String pButtonValue, String pRequiredValue) {
		if(pRequiredValue.equals(pButtonValue)) {
			return true;
		}
		if(pButtonValue != null && pButtonValue.length() > 8 && pRequiredValue.equals(pButtonValue.substring(0, pButtonValue.length() - 8))) {
			return true;
		}
		return false;
	}

	/**
	 * Click element using JavaScript.
	 */
	public void clickUsingJs(String pSelector) {
		clickUsingJs(null, pSelector);
	}

	/**
	 * Click element within frame using JavaScript.
	 */
	public void clickUsingJs(Frame pFrame, String pSelector) {
		// The click runs inside the page through element.click(), so Playwright's visibility,
		// enabled and hit-target checks are not applied as they are in click().
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)).first() : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector)).first();
		lLoc.evaluate("element => element.click()");
	}

	/**
	 * Set a checkbox state to match the requested value, then run its onclick handler if present,
	 * otherwise dispatch a change event.
	 */
	public void setCheckboxWithOafAutoSubmit(String pSelector, boolean pChecked) {
		setCheckboxWithOafAutoSubmit(null, pSelector, pChecked);
	}

	/**
	 * Set a checkbox state to match the requested value.
	 */
	public void setCheckboxWithOafAutoSubmit(Frame pFrame, String pSelector, boolean pChecked) {
		// Sets the checked property directly instead of clicking, so the browser's own toggle does
		// not run. If an onclick attribute exists its source is run as a function body with this
		// bound to the element and no change event is sent; otherwise a bubbling change event is
		// dispatched.
		String lScript = """
			(el, checked) => {
			  el.checked = !!checked;
			  const onclick = el.getAttribute('onclick');
			  if (onclick) {
			    new Function(onclick).call(el);
			    return;
			  }
			  el.dispatchEvent(new Event('change', { bubbles: true }));
			}
			""";

		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		lLoc.first().evaluate(lScript, pChecked);
		// Fixed 500 ms pause on the current page, taken even when the checkbox lives in a frame.
		mPage.waitForTimeout(500);
	}

	/**
	 * Double-click element.
	 */
	public void doubleClick(String pSelector) {
		// Only the main page is searched; this method has no frame variant.
		mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector))
			.dblclick(new Locator.DblclickOptions().setTimeout(DEFAULT_TIMEOUT));
	}

	/**
	 * Fill input for selector.
	 */
	public void fill(String pSelector, String pValue) {
		fill(null, pSelector, pValue);
	}

	/**
	 * Fill input within frame.
	 */
	public void fill(Frame pFrame, String pSelector, String pValue) {
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// fill replaces the whole content in one step, unlike typeKeys, which sends key presses.
		lLoc.first().fill(pValue);
	}

	/**
	 * Hover on element.
	 */
	public void hover(String pSelector) {
		mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector)).first().hover();
	}

	/**
	 * Type keys into selector.
	 */
	public void typeKeys(String pSelector, String pValue) {
		typeKeys(null, pSelector, pValue);
	}

	/**
	 * Type keys into selector within frame.
	 */
	public void typeKeys(Frame pFrame, String pSelector, String pValue) {
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// type sends a key press per character, so key handlers on the field fire for each one,
		// unlike fill.
		lLoc.first().type(pValue);
	}

	/**
	 * Blur selector within frame.
	 */
	public void blur(Frame pFrame, String pSelector) {
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// After leaving the field, waitForLoad adds its 100 ms pauses and a load-state wait before
		// the caller continues.
		lLoc.first().blur();
		waitForLoad();
	}

	/**
	 * Check if element exists.
	 */
	public boolean elementExists(String pSelector) {
		return elementExists(null, pSelector);
	}

	/**
	 * Check if element exists within frame.
	 */
	public boolean elementExists(Frame pFrame, String pSelector) {
		// count() does not wait for the element to appear; any exception, for example from a
		// malformed selector, is reported as absent rather than thrown.
		try {
			String lNormalized = BrowserSelectorUtils.normalizeSelector(pSelector);
			Locator lLocator = pFrame != null ? pFrame.locator(lNormalized) : mPage.locator(lNormalized);
			return lLocator.count() > 0;
		} catch(Exception pEx) {
			return false;
		}
	}

	/**
	 * Get attribute value.
	 */
	public String getElementAttribute(String pSelector, String pAttribute) {
		return getElementAttribute(null, pSelector, pAttribute);
	}

	/**
	 * Get attribute value within frame.
	 */
	public String getElementAttribute(Frame pFrame, String pSelector, String pAttribute) {
		Locator lLocator = locator(pFrame, pSelector);
		if(lLocator.count() == 0) {
			// An absent element is an error here, not a null result.
			throw MigrationBrowserException.elementNotFound(pSelector, mPage);
		}
		Locator lElement = lLocator.first();
		// The tag decides whether "value" means the live input value or the value attribute.
		String lTag = lElement.evaluate("el => el.tagName.toLowerCase()").toString();

		// For input, textarea and select, "value" reads inputValue, the current value including
		// typed text; other elements read the value attribute. "text" returns textContent, and any
		// other name returns that attribute as stored (null when absent).
		if("value".equalsIgnoreCase(pAttribute)) {
			if("input".equals(lTag) || "textarea".equals(lTag) || "select".equals(lTag)) {
				return lElement.inputValue();
			} else {
				return lElement.getAttribute("value");
			}
		} else if("text".equalsIgnoreCase(pAttribute)) {
			return lElement.textContent();
		} else {
			return lElement.getAttribute(pAttribute);
		}
	}

	/**
	 * Get element value by selector (input value for inputs, selected option text for selects, text content otherwise).
	 */
	public String getElementValue(String pSelector) {
		return getElementValue(null, pSelector);
	}

	/**
	 * Get element value by selector in frame.
	 */
	public String getElementValue(Frame pFrame, String pSelector) {
		Locator lLocator = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		if(lLocator.count() == 0) {
			throw MigrationBrowserException.elementNotFound(pSelector, mPage);
		}
		Locator lElement = lLocator.first();

		// tagName is upper case for HTML elements, so it is lower-cased before the switch.
		String lTag = lElement.evaluate("e => e.tagName").toString().toLowerCase();
		return switch(lTag) {
			case "input", "textarea" -> lElement.inputValue();
			// A select returns the visible text of its checked option, not its value attribute;
			// with no checked option the result is an empty string.
			case "select" -> {
				Locator lSelected = lElement.locator("option:checked");
				yield lSelected.count() > 0 ? lSelected.first().textContent() : "";
			}
			default -> lElement.textContent();
		};
	}

	/**
	 * Thin wrapper used by the popup, LOV and frame-search methods.
	 */
	private String normalizeSelector(String pSelector) {
		return BrowserSelectorUtils.normalizeSelector(pSelector);
	}

	private Locator locator(Frame pFrame, String pSelector) {
		return pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
	}

	/**
	 * Select dropdown option by label text.
	 */
	public void selectOptionByText(String pSelector, String pText) {
		selectOptionByText(null, pSelector, pText);
	}

	/**
	 * Order: the not-updatable check (which throws unless the element is a select or already shows
	 * the text), focus, a wait of up to 60 s for an option whose trimmed label equals pText,
	 * selection by label, then a 500 ms pause.
	 */
	public void selectOptionByText(Frame pFrame, String pSelector, String pText) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pText, false)) {
			return;
		}
		Locator lLoc = locator(pFrame, pSelector).first();
		lLoc.focus();
		waitForSelectOption(lLoc, pText, false);
		lLoc.selectOption(new SelectOption().setLabel(pText));
		mPage.waitForTimeout(500);
	}

	/**
	 * Select dropdown option by label text for fields that auto-submit on change.
	 */
	public void selectOptionByTextWithOnchange(String pSelector, String pText) {
		selectOptionByTextWithOnchange(null, pSelector, pText);
	}

	/**
	 * Same as selectOptionByText, plus a skipSelectIfUnchanged check by option text, so no
	 * selectOption call is made when the checked option's text already equals pText.
	 */
	public void selectOptionByTextWithOnchange(Frame pFrame, String pSelector, String pText) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pText, false)) {
			return;
		}
		if(skipSelectIfUnchanged(pFrame, pSelector, pText, false, false)) {
			return;
		}
		Locator lLoc = locator(pFrame, pSelector).first();
		lLoc.focus();
		waitForSelectOption(lLoc, pText, false);
		lLoc.selectOption(new SelectOption().setLabel(pText));
		mPage.waitForTimeout(500);
	}

	public void selectDropdownByPartialText(String pSelector, String pPartialText) {
		selectDropdownByPartialText(null, pSelector, pPartialText);
	}

	/**
	 * Waits for an option whose trimmed text contains pPartialText, then selects by the value
	 * attribute of the first option Playwright's hasText filter returns. No focus and no unchanged
	 * check are done here.
	 */
	public void selectDropdownByPartialText(Frame pFrame, String pSelector, String pPartialText) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pPartialText, true)) {
			return;
		}
		Locator lDropdown = locator(pFrame, pSelector).first();
		waitForSelectOption(lDropdown, pPartialText, false, true);

		Locator lOptions = lDropdown.locator("option");

		Locator lTargetOption = lOptions.filter(new Locator.FilterOptions().setHasText(pPartialText)).first();
		String lValue = lTargetOption.getAttribute("value");

		lDropdown.selectOption(lValue);
		mPage.waitForTimeout(500);
	}

	/**
	 * Select dropdown option by value attribute.
	 */
	public void selectOptionByValue(String pSelector, String pValue) {
		selectOptionByValue(null, pSelector, pValue);
	}

	/**
	 * The wait compares the trimmed value attribute; selectOption then receives pValue as given.
	 */
	public void selectOptionByValue(Frame pFrame, String pSelector, String pValue) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pValue, false)) {
			return;
		}
		Locator lLoc = locator(pFrame, pSelector).first();
		lLoc.focus();
		waitForSelectOption(lLoc, pValue, true);
		lLoc.selectOption(pValue);
		mPage.waitForTimeout(500);
	}

	/**
	 * Select dropdown option by value attribute for fields that auto-submit on change.
	 */
	public void selectOptionByValueWithOnchange(String pSelector, String pValue) {
		selectOptionByValueWithOnchange(null, pSelector, pValue);
	}

	/**
	 * The unchanged check here compares the checked option's value attribute, not its text.
	 */
	public void selectOptionByValueWithOnchange(Frame pFrame, String pSelector, String pValue) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pValue, false)) {
			return;
		}
		if(skipSelectIfUnchanged(pFrame, pSelector, pValue, false, true)) {
			return;
		}
		Locator lLoc = locator(pFrame, pSelector).first();
		lLoc.focus();
		waitForSelectOption(lLoc, pValue, true);
		lLoc.selectOption(pValue);
		mPage.waitForTimeout(500);
	}

	/**
	 * Select dropdown option by value with force (off-screen or hidden elements).
	 */
	public void selectOptionByValueForce(String pSelector, String pValue) {
		selectOptionByValueForce(null, pSelector, pValue);
	}

	/**
	 * Same checks as selectOptionByValueWithOnchange, but focus is not called and the select
	 * action is forced.
	 */
	public void selectOptionByValueForce(Frame pFrame, String pSelector, String pValue) {
		if(skipDropdownSelectIfNotUpdatable(pFrame, pSelector, pValue, false)) {
			return;
		}
		if(skipSelectIfUnchanged(pFrame, pSelector, pValue, false, true)) {
			return;
		}
		Locator lLoc = locator(pFrame, pSelector).first();
		// Note: NOT calling focus() here since element may be off-screen.
		// selectOption with force=true skips the actionability checks.
		waitForSelectOption(lLoc, pValue, true);
		lLoc.selectOption(pValue, new Locator.SelectOptionOptions().setForce(true));
		mPage.waitForTimeout(500);
	}

	private void waitForSelectOption(Locator pDropdown, String pValue, boolean pMatchValue) {
		waitForSelectOption(pDropdown, pValue, pMatchValue, false);
	}

	/**
	 * Every 250 ms, for up to 60 s, re-queries the options so ones loaded late are seen, and
	 * returns on the first whose trimmed value or text matches. Example: pValue " Open " becomes
	 * Open and matches an option with text Open followed by a newline. A null or empty pValue
	 * matches any option in partial mode, since contains("") is always true. The error message
	 * says Label= for both text and partial matching.
	 */
	private void waitForSelectOption(Locator pDropdown, String pValue, boolean pMatchValue, boolean pPartialMatch) {
		String lExpected = pValue == null ? "" : pValue.trim();
		long lStart = System.currentTimeMillis();
		long lTimeoutMs = (long)LONG_TIMEOUT;
		long lIntervalMs = 250;

		while(System.currentTimeMillis() - lStart < lTimeoutMs) {
			Locator lOptions = pDropdown.locator("option");
			int lCount = lOptions.count();
			for(int i = 0; i < lCount; i++) {
				Locator lOpt = lOptions.nth(i);
				String lActual = pMatchValue ? lOpt.getAttribute("value") : lOpt.textContent();
				lActual = lActual == null ? "" : lActual.trim();
				boolean lMatch = pPartialMatch ? lActual.contains(lExpected) : lExpected.equals(lActual);
				if(lMatch) {
					return;
				}
			}
			mPage.waitForTimeout((int)lIntervalMs);
		}

		throw new MigrationBrowserException("Dropdown option not found. "
			+ (pMatchValue ? "Value=[" : "Label=[") + lExpected + "], Timeout=[" + LONG_TIMEOUT + "ms]");
	}

	/**
	 * Returns false for a select so the caller goes on to select. For any other tag it compares
	 * the shown value from getElementValue with the expected one. Example: a span showing Approved
	 * when Approved is expected returns true and the caller skips; a span showing Pending throws.
	 * A missing element throws elementNotFound from getElementTagName.
	 */
	private boolean skipDropdownSelectIfNotUpdatable(Frame pFrame, String pSelector, String pExpectedValue, boolean pPartialMatch) {
		String lTagName = getElementTagName(pFrame, pSelector);
		if("select".equals(lTagName)) {
			return false;
		}

		String lExpected = pExpectedValue == null ? "" : pExpectedValue.trim();
		String lActual = getElementValue(pFrame, pSelector);
		lActual = lActual == null ? "" : lActual.trim();
		boolean lMatch = pPartialMatch ? lActual.contains(lExpected) : lExpected.equals(lActual);

		if(lMatch) {
			LOG.logFiner("skipDropdownSelectIfNotUpdatable", "Skipping dropdown select; read-only element already shows expected value. "
				+ "selector={0} expected={1} actual={2} action=SKIP unchanged", pSelector, lExpected, lActual);
			return true;
		}

		throw new MigrationBrowserException("Element is not updatable (not a select). Selector=[" + pSelector
			+ "], Expected=[" + lExpected + "], Actual=[" + lActual + "]");
	}

	/**
	 * Reads the checked option's trimmed text and value attribute and compares the one chosen by
	 * pMatchByValueAttribute. With no checked option both stay empty, so only an empty expected
	 * value, or partial mode, counts as unchanged. The option count only feeds the log line.
	 */
	private boolean skipSelectIfUnchanged(Frame pFrame, String pSelector, String pExpected, boolean pPartialMatch, boolean pMatchByValueAttribute) {
		String lMethodName = "skipSelectIfUnchanged";
		Locator lDropdown = locator(pFrame, pSelector).first();
		int lOptionCount = lDropdown.locator("option").count();
		Locator lSelected = lDropdown.locator("option:checked");
		String lCurrentText = "";
		String lCurrentValue = "";

		if(lSelected.count() > 0) {
			Locator lSelectedOption = lSelected.first();
			lCurrentText = trimToEmpty(lSelectedOption.textContent());
			lCurrentValue = trimToEmpty(lSelectedOption.getAttribute("value"));
		}

		boolean lMatch = pMatchByValueAttribute
			? matchesDropdownExpected(pExpected, lCurrentValue, pPartialMatch)
			: matchesDropdownExpected(pExpected, lCurrentText, pPartialMatch);

		if(lMatch) {
			LOG.logFiner(lMethodName, "Skipping dropdown select; select already shows expected value. selector={0} expected={1} currentText={2} currentValue={3} optionCount={4} matchByValue={5} action=SKIP unchanged",
				pSelector, pExpected, lCurrentText, lCurrentValue, lOptionCount, pMatchByValueAttribute);
			return true;
		}
		return false;
	}

	/**
	 * Both sides are trimmed and null counts as empty; in partial mode an empty expected string
	 * matches any actual value.
	 */
	private static boolean matchesDropdownExpected(String pExpected, String pActual, boolean pPartialMatch) {
		String lExpected = pExpected == null ? "" : pExpected.trim();
		String lActual = pActual == null ? "" : pActual.trim();
		return pPartialMatch ? lActual.contains(lExpected) : lExpected.equals(lActual);
	}

	private static String trimToEmpty(String pValue) {
		return pValue == null ? "" : pValue.trim();
	}

	/**
	 * Wait until element is attached to the DOM.
	 */
	public void waitForVisible(String pSelector, double pTimeoutMs) {
		// Like the frame variant, this waits only for attachment, not visibility.
		waitForVisible(null, pSelector, pTimeoutMs);
	}

	/**
	 * Wait until element is attached to the DOM within the provided frame.
	 */
	public void waitForVisible(Frame pFrame, String pSelector, double pTimeoutMs) {
		Locator lLoc = pFrame != null ? pFrame.locator(BrowserSelectorUtils.normalizeSelector(pSelector)) : mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		// Waits for ATTACHED, not VISIBLE: a hidden element already in the DOM ends the wait. When
		// the timeout passes, Playwright throws a TimeoutError.
		lLoc.first().waitFor(new Locator.WaitForOptions().setState(WaitForSelectorState.ATTACHED).setTimeout(pTimeoutMs));
	}

	/**
	 * Wait until element not visible.
	 */
	public void waitForNotVisible(String pSelector, double pTimeoutMs) {
		// The HIDDEN state is met both by an invisible element and by one that is absent from the
		// DOM; only the main page is searched.
		mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector)).first()
			.waitFor(new Locator.WaitForOptions()
				.setState(WaitForSelectorState.HIDDEN)
				.setTimeout(pTimeoutMs));
	}

	/**
	 * Scroll inside a scrollable element until the target element is found and scrolled into view.
	 *
	 * @param pScrollSelector CSS/XPath selector of the scrollable container
	 * @param pTargetSelector CSS/XPath selector of the element to be revealed
	 */
	public void scrollToElement(String pScrollSelector, String pTargetSelector) {
		String lScrollSel = BrowserSelectorUtils.normalizeSelector(pScrollSelector);
		String lTargetSel = BrowserSelectorUtils.normalizeSelector(pTargetSelector);

		// count() on first() is 0 or 1, so the check below only tells whether any container
		// matched.
		Locator lScrollContainer = mPage.locator(lScrollSel).first();

		if(lScrollContainer.count() == 0) {
			throw new MigrationBrowserException("Scroll container not found: " + lScrollSel);
		}

		// Each 300 ms pass looks for the target across the whole page, not just inside the
		// container; when found it is scrolled into view and hovered. Otherwise the container
		// scrolls down 300 px. Once the container reaches its bottom, scrollTop no longer grows,
		// so the loop keeps waiting until the 60 s limit and then throws.
		long lTimeoutMs = 60000;
		long lIntervalMs = 300;
		long lStart = System.currentTimeMillis();

		while(System.currentTimeMillis() - lStart < lTimeoutMs) {
			Locator lTarget = mPage.locator(lTargetSel);

			int lCount = lTarget.count();
			LOG.logFiner("scrollToElement", "[SCROLL] Target count: " + lCount);

			if(lCount > 0) {
				Locator lTargetLoc = lTarget.first();

				// Let Playwright scroll only the required container
				lTargetLoc.scrollIntoViewIfNeeded();

				// Optional extra visibility / hover reveal
				lTargetLoc.hover();

				LOG.logFiner("scrollToElement", "[SCROLL] Target found and scrolled");
				return;
			}

			// Scroll container only
			lScrollContainer.evaluate("container => container.scrollTop += 300");

			mPage.waitForTimeout(lIntervalMs);
		}

		throw new MigrationBrowserException("Target element not found after scrolling: " + lTargetSel);
	}

	/**
	 * Unlike scrollToElement this does not wait: the container must already exist or an exception
	 * is thrown.
	 */
	public void scrollToTop(String pSelector) {
		String lSelector = BrowserSelectorUtils.normalizeSelector(pSelector);

		Locator lScrollContainer = mPage.locator(lSelector).first();

		int lCount = lScrollContainer.count();
		LOG.logFiner("scrollToTop", "[SCROLL_TOP] Selector: " + lSelector + " | Count: " + lCount);

		if(lCount == 0) {
			throw new MigrationBrowserException("Scroll container not found: " + lSelector);
		}

		// Scroll to top inside container
		lScrollContainer.evaluate("el => el.scrollTop = 0");

		// Optional small wait for rendering
		mPage.waitForTimeout(300);
	}

	/**
	 * Captures the full scrollable page, not just the viewport; any failure, such as a bad path,
	 * is wrapped with the file path.
	 */
	public void takeScreenshot(String pFilePath) {
		try {
			mPage.screenshot(new Page.ScreenshotOptions()
				.setPath(Paths.get(pFilePath))
				.setFullPage(true));
		} catch(Exception pEx) {
			throw new MigrationBrowserException("Failed taking screenshot: " + pFilePath, pEx);
		}
	}

	public void sendKeysToElement(String pSelector, String pKey) {
		// pKey uses Playwright key names, such as Enter or a combination like Control+A.
		mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector)).press(pKey);
	}

	/**
	 * The key stays held until keyUp is called with the same key, so later keyboard input and
	 * clicks see it as pressed.
	 */
	public void keyDown(String pKey) {
		mPage.keyboard().down(pKey);
	}

	public void keyUp(String pKey) {
		mPage.keyboard().up(pKey);
	}

	/**
	 * Each attempt snapshots the open pages, then has waitForPage run the click and wait for a new
	 * page. On success the opener becomes mPreviousPage and the popup becomes mPage. On
	 * TimeoutError it looks for a page that opened late, then on the last attempt rethrows;
	 * otherwise it waits for load plus 500 ms, checks once more, and clicks again. Other
	 * exceptions propagate at once, and mPage is left unchanged unless a popup is adopted.
	 */
	public void openLovAndSwitch(String pSelector) {
		String lMethodName = "openLovAndSwitch";
		String lSelector = normalizeSelector(pSelector);
		Page lPreviousPage = mPage;
		BrowserContext lContext = mPage.context();
		/*
		 * Opening the LOV popup can time out. Each attempt clicks the trigger again; after a timeout,
		 * a popup that opened late is adopted instead of retrying.
		 */
		for(int lAttempt = 1; lAttempt <= LOV_OPEN_MAX_ATTEMPTS; lAttempt++) {
			List<Page> lPagesBefore = new ArrayList<>(lContext.pages());
			try {
				// The click always targets the original page, since mPage is not reassigned during
				// failed attempts.
				Page lNewPage = lContext.waitForPage(() -> mPage.locator(lSelector).first().click());
				// Only swap page references once a popup is actually open.
				mPreviousPage = lPreviousPage;
				mPage = lNewPage;
				LOG.logFiner(lMethodName, "Opened LOV on attempt {0} for {1}", lAttempt, lSelector);
				return;
			} catch(TimeoutError lEx) {
				Page lLate = findNewlyOpenedPage(lPreviousPage, lPagesBefore, lContext.pages());
				if(lLate != null) {
					mPreviousPage = lPreviousPage;
					mPage = lLate;
					LOG.logFiner(lMethodName, "Adopted late LOV page on attempt {0} for {1}", lAttempt, lSelector);
					return;
				}
				// Reaching here on attempt 3 rethrows, so the loop never ends without returning or
				// throwing.
				if(lAttempt >= LOV_OPEN_MAX_ATTEMPTS) {
					throw lEx;
				}
				LOG.logFiner(lMethodName, "LOV open attempt {0}/{1} timed out for {2}; settling and retrying",
					lAttempt, LOV_OPEN_MAX_ATTEMPTS, lSelector);
				// Let the page settle before retrying the click.
				waitForLoad();
				mPage.waitForTimeout(500);
				lLate = findNewlyOpenedPage(lPreviousPage, lPagesBefore, lContext.pages());
				if(lLate != null) {
					mPreviousPage = lPreviousPage;
					mPage = lLate;
					LOG.logFiner(lMethodName, "Adopted late LOV page after settle on attempt {0} for {1}", lAttempt, lSelector);
					return;
				}
			}
		}
	}

	/**
	 * Returns a page that was opened (a new page in {@code pPagesNow} that was not present in {@code pPagesBefore}
	 * and is not the opener), or null. Used to detect a LOV popup that opened but not within the wait
	 * window.
	 */
	static Page findNewlyOpenedPage(Page pOpener, List<Page> pPagesBefore, List<Page> pPagesNow) {
		// Returns the first page, in pPagesNow order, that is non-null, not the opener, still
		// open, and absent from the before list; a null before list lets any other open page
		// qualify. The opener is compared by identity, the before list through contains.
		if(pPagesNow == null) {
			return null;
		}
		for(Page lPage : pPagesNow) {
			if(lPage != null && lPage != pOpener && !lPage.isClosed()
				&& (pPagesBefore == null || !pPagesBefore.contains(lPage))) {
				return lPage;
			}
		}
		return null;
	}

	/**
	 * Waits for the selection to open a new page and makes it current, saving the opener for
	 * switchBackToPreviousPage. If no page opens, waitForPage throws and mPage is left unchanged.
	 */
	public void selectOptionByTextAndSwitch(String pSelector, String pText) {
		String lSelector = normalizeSelector(pSelector);
		Page lPreviousPage = mPage;
		BrowserContext lContext = mPage.context();
		Page lNewPage = lContext.waitForPage(() -> selectOptionByText(lSelector, pText));

		mPreviousPage = lPreviousPage;
		mPage = lNewPage;
	}

	public void onDownload(Consumer<Download> pOnDownloadConsumer) {
		// The handler is attached to the current Page object only; downloads on pages switched to
		// later do not reach it.
		mPage.onDownload(pOnDownloadConsumer);
	}

	/**
	 * With no saved opener this only logs and returns; a closed opener throws. On success
	 * mPreviousPage is cleared, so a second call without a new switch does nothing.
	 */
	public void switchBackToPreviousPage() {
		if(mPreviousPage == null) {
			LOG.logFiner("switchBackToPreviousPage", "No previous page is available");
			return;
		}

		if(mPreviousPage.isClosed()) {
			throw new MigrationBrowserException("Cannot switch back: previous page is closed");
		}

		mPage = mPreviousPage;
		mPreviousPage = null;
		mPage.waitForLoadState();
		LOG.logFiner("switchBackToPreviousPage", "Switched back to page {0}", mPage.url());
	}

	/**
	 * Wait until a frame contains a matching selector element visible.
	 */
	public Frame waitForFrameContaining(String pSelector, String pUrlContains, double pTimeoutMs) {
		// Every 250 ms, scans all frames of the current page, skipping those whose URL fails
		// frameUrlContains. It returns the first frame whose first match for the selector is
		// visible. Errors in a single frame, such as one detaching mid-check, are logged and that
		// frame is skipped. On timeout it logs every frame URL and throws. Example: pTimeoutMs
		// 5000.0 gives about 20 passes.
		String lSelector = normalizeSelector(pSelector);
		String lUrlContains = pUrlContains == null ? null : pUrlContains.trim();
		long lStart = System.currentTimeMillis();
		long lTimeoutMs = (long)pTimeoutMs;
		long lIntervalMs = 250;
		LOG.logFiner("waitForFrameContaining", "Waiting for frame containing selector {0}, URL contains {1}, timeout {2}ms",
			lSelector, lUrlContains,pTimeoutMs);

		while(System.currentTimeMillis() - lStart < lTimeoutMs) {
			List<Frame> lFrames = mPage.frames();
			LOG.logFiner("waitForFrameContaining", "Checking {0} frames", lFrames.size());
			for(Frame lFrame : lFrames) {
				try {
					if(!frameUrlContains(lFrame.url(), lUrlContains)) {
						continue;
					}
					Locator lLoc = lFrame.locator(lSelector);
					if(lLoc.count() > 0 && lLoc.first().isVisible()) {
						LOG.logFine("waitForFrameContaining", "Matched frame {0}", lFrame.url());
						return lFrame;
					}
				} catch(Exception pEx) {
					LOG.logFiner("waitForFrameContaining", "Failed checking frame {0}", lFrame.url());
				}
			}
			mPage.waitForTimeout(lIntervalMs);
		}

		String lFrameUrls = mPage.frames().stream().map(Frame::url).collect(Collectors.joining(", "));
		LOG.logFine("waitForFrameContaining", "Timeout; frame URLs were {0}", lFrameUrls);
		throw new MigrationBrowserException("Frame containing visible selector not found. Selector=[" + lSelector
			+ "], URLContains=[" + lUrlContains + "], Timeout=[" + pTimeoutMs + "ms]");
	}

	/**
	 * A null or empty filter accepts every frame, and a null frame URL is rejected. A plain
	 * substring match is tried first; if the filter contains a colon, it is retried with every
	 * colon written as %3A, then as %3a. Example: filter p:q matches a URL containing p%3Aq.
	 * Mixed-case encodings and other percent-encoded characters are not matched.
	 */
	static boolean frameUrlContains(String pFrameUrl, String pUrlContains) {
		if(pUrlContains == null || pUrlContains.isEmpty()) {
			return true;
		}
		if(pFrameUrl == null) {
			return false;
		}
		if(pFrameUrl.contains(pUrlContains)) {
			return true;
		}
		if(!pUrlContains.contains(":")) {
			return false;
		}

		String lUrlContainsEncodedUpper = pUrlContains.replace(":", "%3A");
		String lUrlContainsEncodedLower = pUrlContains.replace(":", "%3a");
		return pFrameUrl.contains(lUrlContainsEncodedUpper) || pFrameUrl.contains(lUrlContainsEncodedLower);
	}

	/**
	 * Return true if checkbox is checked.
	 */
	public boolean isChecked(String pSelector) {
		return isChecked(null, pSelector);
	}

	/**
	 * Return true if checkbox is checked within a frame.
	 */
	public boolean isChecked(Frame pFrame, String pSelector) {
		String lSelector = BrowserSelectorUtils.normalizeSelector(pSelector);
		Locator lLoc = pFrame != null ? pFrame.locator(lSelector) : mPage.locator(lSelector);
		// An absent element throws instead of returning false.
		if(lLoc.count() == 0) {
			throw MigrationBrowserException.elementNotFound(pSelector, mPage);
		}
		return lLoc.first().isChecked();
	}

	/**
	 * Return true when the selector resolves to a read-only checkbox image (an img with role=checkbox),
	 * either directly or via aria-labelledby referencing the selector's id or name.
	 */
	public boolean isCheckboxReadOnly(String pSelector) {
		return isCheckboxReadOnly(null, pSelector);
	}

	/**
	 * First tests whether the selector's first match is itself an img with role checkbox. If not,
	 * it takes an id or name reference from the selector and looks for an img with role checkbox
	 * whose aria-labelledby equals that reference. XPath equality is used, so an aria-labelledby
	 * listing several ids does not match. With no reference found the answer is false.
	 */
	public boolean isCheckboxReadOnly(Frame pFrame, String pSelector) {
		String lMethodName = "isCheckboxReadOnly";
		String lSelector = BrowserSelectorUtils.normalizeSelector(pSelector);
		Locator lLoc = pFrame != null ? pFrame.locator(lSelector) : mPage.locator(lSelector);
		if(lLoc.count() > 0 && isReadOnlyCheckboxImg(lLoc.first())) {
			LOG.logFiner(lMethodName, "Read-only checkbox detected at selector. selector={0} action=SKIP", pSelector);
			return true;
		}

		String lFieldReference = extractFieldReference(pSelector);
		if(lFieldReference == null) {
			return false;
		}

		// The reference is embedded through BrowserSelectorUtils.xpathLiteral, not concatenated in
		// raw.
		String lImgSelector = "xpath=//img[@role='checkbox' and @aria-labelledby="
			+ BrowserSelectorUtils.xpathLiteral(lFieldReference) + "]";
		Locator lReadOnlyLoc = pFrame != null ? pFrame.locator(lImgSelector) : mPage.locator(lImgSelector);
		if(lReadOnlyLoc.count() > 0) {
			LOG.logFiner(lMethodName, "Read-only checkbox detected via aria-labelledby. "
				+ "selector={0} fieldReference={1} action=SKIP", pSelector, lFieldReference);
			return true;
		}
		return false;
	}

	private static boolean isReadOnlyCheckboxImg(Locator pElement) {
		// Tag and role are read from the same first match; any other tag or role yields false.
		String lTag = pElement.evaluate("e => e.tagName.toLowerCase()").toString();
		if(!"img".equals(lTag)) {
			return false;
		}
		return "checkbox".equals(pElement.getAttribute("role"));
	}

	private static String extractFieldReference(String pSelector) {
		if(FlexCommonUtils.isEmpty(pSelector)) {
			return null;
		}
		String lSelector = BrowserSelectorUtils.normalizeSelector(pSelector.trim());

		if(lSelector.startsWith("id=")) {
			return lSelector.substring("id=".length());
		}

		String lXpath = lSelector.startsWith("xpath=") ? lSelector.substring("xpath=".length()) : lSelector;
		Matcher lNameMatcher = Pattern.compile("@name\\s*=\\s*(['\"])([^'\"]+)\\1").matcher(lXpath);
		if(lNameMatcher.find()) {
			return lNameMatcher.group(2);
		}
		return null;
	}

	/**
	 * Check if a select element contains an option with the given text.
	 */
	public boolean dropdownContainsText(String pSelector, String pText) {
		return dropdownContainsText(null, pSelector, pText);
	}

	/**
	 * No waiting: a missing element or a select with no options gives false at once. Only the
	 * trimmed textContent is compared, and it must match exactly; innerText and the value
	 * attribute are read for logging only. A null pText becomes empty and matches only an option
	 * with empty text.
	 */
	public boolean dropdownContainsText(Frame pFrame, String pSelector, String pText) {
		String lMethodName = "dropdownContainsText";
		String lExpected = pText == null ? "" : pText.trim();
		Locator lDropdown = locator(pFrame, pSelector).first();
		if(lDropdown.count() == 0) {
			LOG.logFiner(lMethodName, "Dropdown element not found. selector={0}", pSelector);
			return false;
		}
		Locator lOptions = lDropdown.locator("option");
		int lCount = lOptions.count();
		LOG.logFiner(lMethodName, "selector={0} expectedText={1} optionCount={2}", pSelector, lExpected, lCount);
		if(lCount == 0) {
			String lTagName = lDropdown.first().evaluate("e => e.tagName.toLowerCase()").toString();
			LOG.logFiner(lMethodName, "No options found. selector={0} tagName={1}", pSelector, lTagName);
			LOG.logFiner(lMethodName, "No matching option text. selector={0} expectedText={1} optionCount={2}",
				pSelector, lExpected, lCount);
			return false;
		}
		for(int i = 0; i < lCount; i++) {
			Locator lOption = lOptions.nth(i);
			String lTextContent = lOption.textContent();
			String lInnerText = lOption.innerText();
			String lValueAttr = lOption.getAttribute("value");
			LOG.logFiner(lMethodName, "option={0} textContent={1} innerText={2} value={3}", i, lTextContent, lInnerText, lValueAttr);
			String lOptionText = lTextContent == null ? "" : lTextContent.trim();
			if(lExpected.equals(lOptionText)) {
				LOG.logFiner(lMethodName, "Match found on option={0} via textContent. selector={1} expectedText={2}",
					i, pSelector, lExpected);
				return true;
			}
		}
		LOG.logFiner(lMethodName, "No matching option text. selector={0} expectedText={1} optionCount={2}",
			pSelector, lExpected, lCount);
		return false;
	}

	/**
	 * Return the tag name (lowercase) for the first matching element.
	 */
	public String getElementTagName(String pSelector) {
		return getElementTagName(null, pSelector);
	}

	/**
	 * Return the tag name (lowercase) for the first matching element within a frame.
	 */
	public String getElementTagName(Frame pFrame, String pSelector) {
		// The tag name is lower-cased; an absent element throws elementNotFound.
		Locator lLocator = locator(pFrame, pSelector);
		if(lLocator.count() == 0) {
			throw MigrationBrowserException.elementNotFound(pSelector, mPage);
		}
		return lLocator.first().evaluate("e => e.tagName.toLowerCase()").toString();
	}

	/**
	 * Return true if the element matching selector is disabled. Throws if not found.
	 */
	public boolean isElementDisabled(String pSelector) {
		// Only the main page is searched; an absent element throws instead of returning a value.
		Locator lLocator = mPage.locator(BrowserSelectorUtils.normalizeSelector(pSelector));
		if(lLocator.count() == 0) {
			throw MigrationBrowserException.elementNotFound(pSelector, mPage);
		}
		return lLocator.first().isDisabled();
	}

	/**
	 * Wait until an iframe element matching the selector exists in any frame and return its content frame.
	 */
	public Frame waitForFrameBySelector(String pSelector, double pTimeoutMs) {
		// Every 250 ms, scans each frame of the current page for the selector. It returns the
		// content frame of the first match that has one, which holds only for frame-hosting
		// elements such as iframe. Matches without a content frame and per-frame errors are passed
		// over. After pTimeoutMs it throws.
		String lSelector = normalizeSelector(pSelector);
		long lStart = System.currentTimeMillis();
		LOG.logFiner("waitForFrameBySelector", "Waiting for frame by selector {0}, timeout {1}ms", lSelector, pTimeoutMs);
		while(System.currentTimeMillis() - lStart < (long)pTimeoutMs) {
			for(Frame lFrame : mPage.frames()) {
				try {
					Locator lLoc = lFrame.locator(lSelector);
					if(lLoc.count() > 0) {
						ElementHandle lHandle = lLoc.first().elementHandle();
						if(lHandle != null && lHandle.contentFrame() != null) {
							return lHandle.contentFrame();
						}
					}
				} catch(Exception pEx) {
					// Continue searching other frames.
				}
			}
			mPage.waitForTimeout(250);
		}
		throw new MigrationBrowserException("Frame not found. Selector=[" + lSelector + "]");
	}

	/**
	 * Wait until an iframe element matching the selector exists within the parent frame and return its content frame.
	 */
	public Frame waitForFrameBySelector(Frame pParentFrame, String pSelector, double pTimeoutMs) {
		// A null parent falls back to the page-wide search. Otherwise only the parent frame itself
		// is searched, still polling every 250 ms on the current page's clock, and errors are
		// swallowed until the timeout throws.
		if(pParentFrame == null) {
			return waitForFrameBySelector(pSelector, pTimeoutMs);
		}
		String lSelector = normalizeSelector(pSelector);
		long lStart = System.currentTimeMillis();
		LOG.logFiner("waitForFrameBySelector", "Waiting for frame by selector {0} within parent {1}, timeout {2}ms", lSelector, pParentFrame.url(), pTimeoutMs);
		while(System.currentTimeMillis() - lStart < (long)pTimeoutMs) {
			try {
				Locator lLoc = pParentFrame.locator(lSelector);
				if(lLoc.count() > 0) {
					ElementHandle lHandle = lLoc.first().elementHandle();
					if(lHandle != null && lHandle.contentFrame() != null) {
						return lHandle.contentFrame();
					}
				}
			} catch(Exception pEx) {
				// Continue searching.
			}
			mPage.waitForTimeout(250);
		}
		throw new MigrationBrowserException("Frame not found within parent. Selector=[" + lSelector + "], Parent=[" + pParentFrame.url() + "]");
	}
}
