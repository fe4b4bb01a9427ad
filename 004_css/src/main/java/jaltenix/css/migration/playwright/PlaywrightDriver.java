/*
 * Adapts a single Playwright browser session to the BrowserDriver operations used by migration
 * steps, turning each selector-based request into a guarded call on one shared PlaywrightEngine.
 * Most element actions follow the same path: reject a blank selector, wait for the element to
 * become visible (60 seconds for actions, 20 seconds for checks and reads), then run the engine
 * call inside useEngine or useEngineReturn. Those wrappers turn any exception into a
 * MigrationBrowserException carrying a readable message, after first asking the optional
 * screenshot collector to capture the page. Frame-less overloads pass a null frame to the
 * frame-aware versions. Two methods add their own polling on top of the engine: value equality
 * checks and OAF auto-submit checkboxes.
 */
package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Frame;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class PlaywrightDriver implements BrowserDriver {
    private static final FlexLogger LOG = FlexLogger.getLogger(PlaywrightDriver.class.getName());

    /**
     * The one engine behind every call on this driver. It is created and started in the
     * constructor and stays open until close(), so all methods share its current page, tab and
     * frame state.
     */
    private final PlaywrightEngine mEngine;
    /**
     * Optional collector for failure screenshots; it is null when one of the constructors without
     * a collector is used, and then captureFailureScreenshot does nothing.
     */
    private final BrowserScreenshotCollector mScreenshotCollector;

    /**
     * Default session: headless Chromium with no screenshot collector.
     */
    public PlaywrightDriver(ExecutionContext pExecutionContext) {
        this(pExecutionContext, true);
    }

    public PlaywrightDriver(ExecutionContext pExecutionContext, boolean pHeadless) {
        this(pExecutionContext, PlaywrightBrowserManager.BrowserEnum.CHROMIUM, pHeadless);
    }

    /**
     * Headless flag and collector chosen by the caller, with the browser type fixed to Chromium.
     */
    public PlaywrightDriver(ExecutionContext pExecutionContext, boolean pHeadless, BrowserScreenshotCollector pScreenshotCollector) {
        this(pExecutionContext, PlaywrightBrowserManager.BrowserEnum.CHROMIUM, pHeadless, pScreenshotCollector);
    }

    /**
     * Explicit browser type and headless flag, with no screenshot collector.
     */
    public PlaywrightDriver(ExecutionContext pExecutionContext, PlaywrightBrowserManager.BrowserEnum pType, boolean pHeadless) {
        this(pExecutionContext, pType, pHeadless, null);
    }

    public PlaywrightDriver(ExecutionContext pExecutionContext, PlaywrightBrowserManager.BrowserEnum pType, boolean pHeadless,
                            BrowserScreenshotCollector pScreenshotCollector) {
        LOG.logInfo("PlaywrightDriver", "Starting Playwright {0} browser session. Headless={1}",
            new Object[]{pType, pHeadless});

        mScreenshotCollector = pScreenshotCollector;
        // The engine is built from the application root directory of the execution context.
        mEngine = new PlaywrightEngine(pExecutionContext.getApplicationRootDirectory(), pType, pHeadless);
        // start() runs before the constructor returns and is not wrapped, so a failed launch
        // leaves the constructor by exception and no driver object is produced.
        mEngine.start();
    }

    /**
     * Calls made directly on the returned engine bypass the blank checks, visibility waits,
     * screenshots and exception wrapping of this class.
     */
    public PlaywrightEngine getEngine() {
        return mEngine;
    }

    @Override
    public void waitElementExists(String pBrowserElement) {
        // Uses the 60-second action timeout, while checkElementExists uses the 20-second check
        // timeout for the same visibility wait.
        waitForElement(pBrowserElement, 60000, "WAIT_ELEMENT_EXIST");
    }

    @Override
    public void waitElementNotExists(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("waitElementNotExists called with null/blank selector");
        }

        // Waits up to 60 seconds for the element to stop being visible. Because this goes through
        // useEngine, a timeout produces a failure screenshot labelled with the message text
        // instead of an operation name.
        useEngine(engine -> engine.waitForNotVisible(pBrowserElement, 60000.0),
            "Element still visible after wait: " + pBrowserElement);
    }

    @Override
    public void checkElementExists(String pBrowserElement) {
        waitForElement(pBrowserElement, 20000, "CHECK_ELEMENT_EXIST");
    }

    @Override
    public void checkElementExists(Frame pFrame, String pBrowserElement) {
        waitForElement(pFrame, pBrowserElement, 20000, "CHECK_ELEMENT_EXIST");
    }

    /**
     * Frame-less form; the null frame is passed straight to the engine's waitForVisible.
     */
    private void waitForElement(String pBrowserElement, double pTimeoutMs, String pOperationName) {
        waitForElement(null, pBrowserElement, pTimeoutMs, pOperationName);
    }

    /**
     * Shared visibility gate used before most actions. Any exception from the engine wait,
     * including a timeout, is caught, a screenshot is requested under the operation name, and a
     * MigrationBrowserException is thrown with the original exception as its cause.
     */
    private void waitForElement(Frame pFrame, String pBrowserElement, double pTimeoutMs,
                                String pOperationName) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException(pOperationName + " called with null/blank selector");
        }

        try {
            mEngine.waitForVisible(pFrame, pBrowserElement, pTimeoutMs);
        } catch (Exception ex) {
            captureFailureScreenshot(pOperationName);
            // The timeout is a double, so %s prints it with a decimal point. For example, a click
            // on "#save" that times out reports "Element not found (CLICK). Selector=[#save],
            // Timeout=[60000.0ms]".
            throw new MigrationBrowserException(String.format(
                "Element not found (%s). Selector=[%s], Timeout=[%sms]",
                pOperationName,
                pBrowserElement,
                pTimeoutMs), ex);
        }
    }

    @Override
    public void checkElementValueEquals(String pBrowserElement, String pExpectedValue) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("checkElementValueEquals called with null/blank selector");
        }

        // One 20-second budget is used twice: first for the visibility wait, then again for the
        // polling loop. The total wait can therefore reach about 40 seconds.
        final long timeoutMs = 20000L;

        // Ensure element is present (20s)
        waitForElement(pBrowserElement, timeoutMs, "CHECK_ELEMENT_EQUAL_VALUE");

        // A null expected value is compared as the empty string, so the check passes when the
        // field reads "".
        final String expected = pExpectedValue == null ? "" : pExpectedValue;
        final long intervalMs = 200L;
        final long start = System.currentTimeMillis();

        String actual = null;
        // Polls every 200 ms until the value matches or 20 seconds have passed since the start
        // mark, so there are at most about 100 reads. Each read goes through useEngineReturn, so a
        // read that throws ends the check at once instead of being retried.
        while (System.currentTimeMillis() - start < timeoutMs) {
            actual = useEngineReturn(engine -> engine.getElementValue(pBrowserElement),
                "Failed getting element value: " + pBrowserElement);

            if (expected.equals(actual)) {
                return;
            }

            // This pause goes through waitForTimeout, so a failing timed wait also ends the loop
            // with a MigrationBrowserException.
            waitForTimeout((int) intervalMs);
        }

        // Actual holds the value from the last read, which is the one shown in the mismatch
        // message.
        captureFailureScreenshot("CHECK_ELEMENT_EQUAL_VALUE");
        throw new MigrationBrowserException("Element value mismatch after retry. Selector=[" + pBrowserElement
            + "], Expected=[" + expected + "], Actual=[" + actual + "]");
    }

    @Override
    public void clearElement(String pBrowserElement) {
        // Delegates with a null frame.
        clearElement(null, pBrowserElement);
    }

    @Override
    public void clearElement(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clearElement called with null/blank selector");
        }

        waitForElement(pFrame, pBrowserElement, 20000, "CLEAR_ELEMENT");

        // Reads the current value first. An element whose value is already null or empty is left
        // untouched, with no click and no clear.
        String currentValue = useEngineReturn(
            engine -> engine.getElementValue(pFrame, pBrowserElement),
            "Failed getting element value: " + pBrowserElement);
        if (FlexCommonUtils.isEmpty(currentValue)) {
            return;
        }

        // Clicks the element before clearing it; both steps act on the same frame and selector.
        useEngine(engine -> engine.click(pFrame, pBrowserElement),
            "Failed focusing element before clear: " + pBrowserElement);
        useEngine(engine -> engine.clear(pFrame, pBrowserElement),
            "Failed clearing element: " + pBrowserElement);
    }

    @Override
    public void clickElement(String pBrowserElement) {
        clickElement(null, pBrowserElement);
    }

    @Override
    public void clickElement(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clickElement called with null/blank selector");
        }

        // Clicks wait 60 seconds for visibility before the engine click is attempted.
        waitForElement(pFrame, pBrowserElement, 60000, "CLICK");
        useEngine(engine -> engine.click(pFrame, pBrowserElement),
            "Failed to click element: " + pBrowserElement);
    }

    @Override
    public void clickRadioButtonByValue(String pBrowserElement, String pRequiredValue) {
        clickRadioButtonByValue(null, pBrowserElement, pRequiredValue);
    }

    @Override
    public void clickRadioButtonByValue(Frame pFrame, String pBrowserElement, String pRequiredValue) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clickRadioButtonByValue called with null/blank selector");
        }

        waitForElement(pFrame, pBrowserElement, 60000, "CLICK_RADIO_BUTTON");
        // The required value is passed through unchecked, and both the selector and the value
        // appear in the error message.
        useEngine(engine -> engine.clickRadioButtonByValue(pFrame, pBrowserElement, pRequiredValue),
            "Failed to click radio button. Selector=[" + pBrowserElement
                + "], RequiredValue=[" + pRequiredValue + "]");
    }

    @Override
    public void doubleClickElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("doubleClickElement called with null/blank selector");
        }

        // There is no frame overload here; the engine double-click uses the selector alone.
        waitForElement(pBrowserElement, 60000, "DOUBLE_CLICK");
        useEngine(engine -> engine.doubleClick(pBrowserElement),
            "Failed to double click element: " + pBrowserElement);
    }

    @Override
    public String getElementValue(String pBrowserElement) {
        return getElementValue((Frame) null, pBrowserElement);
    }

    @Override
    public String getElementValue(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("getElementValue called with null/blank selector");
        }

        // Waits only 20 seconds because this is a read, then returns whatever the engine reports
        // for the element's value.
        waitForElement(pFrame, pBrowserElement, 20000, "GET_ELEMENT_VALUE");
        return useEngineReturn(engine -> engine.getElementValue(pFrame, pBrowserElement),
            "Failed getting element value: " + pBrowserElement);
    }

    @Override
    public void hoverElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("hoverElement called with null/blank selector");
        }

        waitForElement(pBrowserElement, 60000, "HOVER");
        // Hover has no frame variant; visibility is awaited first in the same way as for clicks.
        useEngine(engine -> engine.hover(pBrowserElement),
            "Failed hovering element: " + pBrowserElement);
    }

    @Override
    public void selectDropdownByText(String pSelector, String pText) {
        selectDropdownByText(null, pSelector, pText);
    }

    @Override
    public void selectDropdownByText(Frame pFrame, String pSelector, String pText) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException("selectDropdownByText called with null/blank selector");
        }

        waitForElement(pFrame, pSelector, 60000, "DROP_DOWN_TEXT");
        // The text is not checked for blank; an empty or null pText reaches the engine as is.
        useEngine(engine -> engine.selectOptionByText(pFrame, pSelector, pText),
            "Failed selecting dropdown text. Selector=[" + pSelector + "], Text=[" + pText + "]");
    }

    @Override
    public void selectDropdownByTextWithOnchange(String pSelector, String pText) {
        selectDropdownByTextWithOnchange(null, pSelector, pText);
    }

    @Override
    public void selectDropdownByTextWithOnchange(Frame pFrame, String pSelector, String pText) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException("selectDropdownByTextWithOnchange called with null/blank selector");
        }

        waitForElement(pFrame, pSelector, 60000, "DROP_DOWN_TEXT_WITH_ONCHANGE");
        // Same flow as selectDropdownByText, but calls the engine's onchange-specific selection
        // method.
        useEngine(engine -> engine.selectOptionByTextWithOnchange(pFrame, pSelector, pText),
            "Failed selecting dropdown text with onchange. Selector=["
                + pSelector + "], Text=[" + pText + "]");
    }

    @Override
    public void selectDropdownByPartialText(String pSelector, String pPartialText) {
        selectDropdownByPartialText(null, pSelector, pPartialText);
    }

    @Override
    public void selectDropdownByPartialText(Frame pFrame, String pSelector, String pPartialText) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException("selectDropdownByPartialText called with null/blank selector");
        }

        waitForElement(pFrame, pSelector, 60000, "DROP_DOWN_PARTIAL_TEXT");
        // Matching on partial text is done by the engine; this method only guards and waits.
        useEngine(engine -> engine.selectDropdownByPartialText(pFrame, pSelector, pPartialText),
            "Failed selecting dropdown partial text. Selector=["
                + pSelector + "], Text=[" + pPartialText + "]");
    }

    @Override
    public void selectDropdownByValue(String pSelector, String pValue) {
        selectDropdownByValue(null, pSelector, pValue);
    }

    @Override
    public void selectDropdownByValue(Frame pFrame, String pSelector, String pValue) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException("selectDropdownByValue called with null/blank selector");
        }

        waitForElement(pFrame, pSelector, 60000, "DROP_DOWN_VALUE");
        // Selects by option value rather than visible text, after the usual 60-second visibility
        // wait.
        useEngine(engine -> engine.selectOptionByValue(pFrame, pSelector, pValue),
            "Failed selecting dropdown value. Selector=[" + pSelector + "], Value=[" + pValue + "]");
    }

    @Override
    public void selectDropdownByValueWithOnchange(String pSelector, String pValue) {
        selectDropdownByValueWithOnchange(null, pSelector, pValue);
    }

    @Override
    public void selectDropdownByValueWithOnchange(Frame pFrame, String pSelector, String pValue) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException(
                "selectDropdownByValueWithOnchange called with null/blank selector");
        }

        waitForElement(pFrame, pSelector, 60000, "DROP_DOWN_VALUE_WITH_ONCHANGE");
        // Value-based counterpart of selectDropdownByTextWithOnchange, with the same guard and
        // wait.
        useEngine(engine -> engine.selectOptionByValueWithOnchange(pFrame, pSelector, pValue),
            "Failed selecting dropdown value with onchange. Selector=["
                + pSelector + "], Value=[" + pValue + "]");
    }

    @Override
    public void selectDropdownByValueForce(String pSelector, String pValue) {
        selectDropdownByValueForce(null, pSelector, pValue);
    }

    @Override
    public void selectDropdownByValueForce(Frame pFrame, String pSelector, String pValue) {
        if (FlexCommonUtils.isEmpty(pSelector)) {
            throw new MigrationBrowserException("selectDropdownByValueForce called with null/blank selector");
        }

        // Unlike the other dropdown setters, this one does not wait for visibility and goes
        // straight to the engine, so it also reaches a select that is not currently visible.
        useEngine(engine -> engine.selectOptionByValueForce(pFrame, pSelector, pValue),
            "Failed selecting hidden dropdown value. Selector=["
                + pSelector + "], Value=[" + pValue + "]");
    }

    @Override
    public void setElementValue(String pBrowserElement, String pValue, boolean pKeystrokes) {
        setElementValue((Frame) null, pBrowserElement, pValue, pKeystrokes);
    }

    @Override
    public void setElementValue(Frame pFrame, String pBrowserElement, String pValue, boolean pKeystrokes) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("setElementValue called with null/blank selector");
        }

        // Visibility is awaited before any typing or filling starts.
        waitForElement(pFrame, pBrowserElement, 60000, "SET_VALUE");

        // With keystrokes, the field is cleared and then typed into key by key; otherwise the
        // engine fills it in one step. Both branches run inside one useEngine call, so a failure
        // in either clear or type produces the same error message.
        useEngine(engine -> {
            if (pKeystrokes) {
                engine.clear(pFrame, pBrowserElement);
                engine.typeKeys(pFrame, pBrowserElement, pValue);
            } else {
                engine.fill(pFrame, pBrowserElement, pValue);
            }
        },
            "Failed setting element value: " + pBrowserElement);
    }

    @Override
    public void blurElement(String pBrowserElement) {
        blurElement((Frame) null, pBrowserElement);
    }

    @Override
    public void blurElement(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("blurElement called with null/blank selector");
        }

        // Blur does not wait for visibility; it runs against the element as it currently stands.
        useEngine(engine -> engine.blur(pFrame, pBrowserElement),
            "Failed blurring element: " + pBrowserElement);
    }

    @Override
    public void switchToLatestTab() {
        // Changes which tab the shared engine works on, so later calls on this driver act on that
        // tab.
        useEngine(PlaywrightEngine::switchToLatestTab, "Failed switching to latest tab");
    }

    @Override
    public void close() {
        // Closing errors are logged at severe level and swallowed, so close() does not throw even
        // when the session has already failed.
        try {
            mEngine.close();
        } catch (Exception e) {
            LOG.logSevere("close", e, "Error closing browser session", new Object[0]);
        }
    }

    @Override
    public void navigate(String pUrl) {
        // No visibility wait; any navigation failure is wrapped with the URL in its message.
        useEngine(engine -> engine.navigate(pUrl), "Failed navigating to: " + pUrl);
    }

    @Override
    public void login(String pUrl, String pUsername, String pPassword) {
        // Only the URL goes into the error message; the username and password are passed to the
        // engine but never logged or included in the exception text.
        useEngine(engine -> engine.login(pUrl, pUsername, pPassword), "Failed logging in to: " + pUrl);
    }

    @Override
    public void waitForLoad() {
        // Waiting for the page to load is left to the engine; a failure is wrapped and
        // screenshotted like any other engine call.
        useEngine(PlaywrightEngine::waitForLoad, "Page failed to finish loading");
    }

    @Override
    public boolean elementExists(String pBrowserElement) {
        return elementExists((Frame) null, pBrowserElement);
    }

    @Override
    public boolean elementExists(Frame pFrame, String pBrowserElement) {
        // A probe rather than an assertion: there is no blank check and no visibility wait, and
        // the engine's boolean answer is returned as is. Only an exception from the engine becomes
        // a MigrationBrowserException.
        return useEngineReturn(
            engine -> engine.elementExists(pFrame, pBrowserElement),
            "Failed checking element existence: " + pBrowserElement);
    }

    @Override
    public String getElementAttribute(String pBrowserElement, String pAttribute) {
        return getElementAttribute((Frame) null, pBrowserElement, pAttribute);
    }

    @Override
    public String getElementAttribute(Frame pFrame, String pBrowserElement, String pAttribute) {
        // Like elementExists, this does no blank check and no wait; it returns whatever attribute
        // value the engine reports.
        return useEngineReturn(
            engine -> engine.getElementAttribute(pFrame, pBrowserElement, pAttribute),
            "Failed getting attribute [" + pAttribute + "] from element: " + pBrowserElement);
    }

    @Override
    public void scrollToTop(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("scrollToTop called with blank selector");
        }

        waitForElement(pBrowserElement, 60000, "SCROLL_TO_TOP");
        // Scrolls the given element to its top after the 60-second visibility wait.
        useEngine(engine -> engine.scrollToTop(pBrowserElement),
            "Failed to scroll to top. Selector=[" + pBrowserElement + "]");
    }

    @Override
    public void scrollToElement(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("scrollToElement called with blank selector");
        }

        // Format: "scrollSelector|targetSelector" or just "targetSelector"
        // When pipe-delimited, first part is the scrollable container, second is the element to bring into view.
        String scrollSelector = pBrowserElement;
        // Stays null when there is no pipe; the engine then receives only the scroll selector.
        String targetSelector = null;

        if (pBrowserElement.contains("|")) {
            // The split limit of 2 keeps any further pipes in the target. For example, "#list |
            // #row|x" gives scroll selector "#list" and target "#row|x" after trimming.
            String[] parts = pBrowserElement.split("\\|", 2);
            scrollSelector = parts[0].trim();
            targetSelector = parts[1].trim();
        }

        // Calls the engine directly, with no visibility wait and no wrapper, so engine exceptions
        // propagate unchanged and no failure screenshot is taken.
        mEngine.scrollToElement(scrollSelector, targetSelector);
    }

    @Override
    public void sendKeysToElement(String browserElement, String key) {
        // Direct engine call, with no blank check, no wait and no exception wrapping.
        mEngine.sendKeysToElement(browserElement, key);
    }

    @Override
    public void keyDown(String key) {
        // Presses the key on the engine without releasing it. keyUp releases it, so each keyDown
        // needs a matching keyUp.
        mEngine.keyDown(key);
    }

    @Override
    public void keyUp(String key) {
        mEngine.keyUp(key);
    }

    /**
     * Writes a screenshot of the current page to the given path. captureFailureScreenshot hands it
     * to the collector as a callback.
     */
    public void takeScreenshot(String filePath) {
        mEngine.takeScreenshot(filePath);
    }

    /**
     * Best effort: it returns at once when no collector is configured, and it logs rather than
     * rethrows collector errors, so the exception the caller is about to throw is never replaced
     * by a screenshot failure.
     */
    private void captureFailureScreenshot(String pOperationName) {
        if (mScreenshotCollector == null) {
            return;
        }

        try {
            mScreenshotCollector.captureDriverFailure(this::takeScreenshot, pOperationName);
        } catch (Exception ignore) {
            LOG.logSevere("captureFailureScreenshot", ignore, "Failed capturing error screenshot", new Object[0]);
        }
    }

    /**
     * Runs a void engine action. Any exception triggers a screenshot labelled with the error text
     * and is rethrown as a MigrationBrowserException with that text as the message and the
     * original exception as the cause.
     */
    private void useEngine(CoreUtils.CheckedConsumer<PlaywrightEngine> pConsumer, String pError) {
        try {
            pConsumer.accept(mEngine);
        } catch (Exception e) {
            captureFailureScreenshot(pError);
            throw new MigrationBrowserException(pError, e);
        }
    }

    /**
     * Value-returning twin of useEngine with the same screenshot-then-wrap handling; on success it
     * returns the function's result unchanged.
     */
    private <T> T useEngineReturn(CoreUtils.CheckedFunction<PlaywrightEngine, T> pFunction, String pError) {
        try {
            return pFunction.apply(mEngine);
        } catch (Exception e) {
            captureFailureScreenshot(pError);
            throw new MigrationBrowserException(pError, e);
        }
    }

    @Override
    public void waitForTimeout(int pMillis) {
        // Used by the polling loops in this class, so a failing timed wait ends those loops with a
        // wrapped exception.
        useEngine(engine -> engine.waitForTimeout(pMillis),
            "Timed wait failed");
    }

    @Override
    public void openLovWindow(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("openLovWindow called with null/blank selector");
        }

        waitForElement(pBrowserElement, 60000, "OPEN_LOV");
        // Opening the LOV window also switches the engine's active page to it;
        // switchBackToPreviousPage returns to the page that was active before.
        useEngine(engine -> engine.openLovAndSwitch(pBrowserElement),
            "Failed opening LOV window: " + pBrowserElement);
    }

    @Override
    public void openLovWindowFromSelect(String pBrowserElement, String pText) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("openLovWindowFromSelect called with null/blank selector");
        }

        waitForElement(pBrowserElement, 60000, "OPEN_LOV_SELECT");
        // Same idea as openLovWindow, but the window is opened by choosing an option by text in a
        // select element.
        useEngine(engine -> engine.selectOptionByTextAndSwitch(pBrowserElement, pText),
            "Failed opening LOV from select. Selector=[" + pBrowserElement + "], Text=[" + pText + "]");
    }

    @Override
    public void switchBackToPreviousPage() {
        // Returns the engine to the page that was active before a switch such as openLovWindow.
        useEngine(PlaywrightEngine::switchBackToPreviousPage, "Failed switching back to previous page");
    }

    @Override
    public void clickElementAndWaitForLoad(String pBrowserElement) {
        clickElementAndWaitForLoad(null, pBrowserElement);
    }

    @Override
    public void clickElementAndWaitForLoad(Frame pFrame, String pBrowserElement) {
        // Three steps run in order: the guarded click (blank check and 60-second wait), a wait for
        // a page load to begin, then waitForLoad. Each step fails with its own message.
        clickElement(pFrame, pBrowserElement);
        useEngine(PlaywrightEngine::waitUntilPageLoadStarts,
            "Failed waiting for page load to start after click");
        waitForLoad();
    }

    @Override
    public void clickElementUsingJs(String pBrowserElement) {
        clickElementUsingJs((Frame) null, pBrowserElement);
    }

    @Override
    public void clickElementUsingJs(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("clickElementUsingJs called with null/blank selector");
        }

        // Visibility is still awaited even though the click itself is dispatched through
        // JavaScript.
        waitForElement(pFrame, pBrowserElement, 60000, "CLICK_USING_JS");
        useEngine(engine -> engine.clickUsingJs(pFrame, pBrowserElement),
            "Failed to click element using Js: " + pBrowserElement);
    }

    @Override
    public void setCheckboxWithOafAutoSubmit(String pBrowserElement, boolean pChecked) {
        final String methodName = "setCheckboxWithOafAutoSubmit";
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException(methodName + " called with null/blank selector");
        }

        // The 20-second budget starts before the visibility wait, so time spent waiting for the
        // checkbox to appear counts against the verification deadline.
        final long totalTimeoutMs = 20000L;
        final long deadline = System.currentTimeMillis() + totalTimeoutMs;

        waitForElement(pBrowserElement, 60000, "SET_CHECKBOX_OAF");
        // Applies the checked state through the engine's OAF auto-submit path, which can trigger a
        // partial page refresh that changes the checkbox again.
        applyOafCheckbox(pBrowserElement, pChecked);

        // First short verification window — some PPR refreshes revert the checkbox quickly.
        Boolean lastActual = pollCheckboxState(pBrowserElement, pChecked,
                Math.min(deadline, System.currentTimeMillis() + 5000L));
        // lastActual is null when no read succeeded, so the null check must come first to avoid
        // unboxing null. For example, if the poll read true three times while false was wanted,
        // lastActual is true and the retry runs.
        if (lastActual != null && lastActual == pChecked) {
            return;
        }

        // One robust retry
        LOG.logFiner(methodName,
            "PPR reverted checkbox; retrying. selector=[{0}] expected=[{1}] actual=[{2}]",
            new Object[]{pBrowserElement, pChecked, lastActual});
        // Pauses one second to let the refresh settle, waits for the element to be visible again,
        // then applies the state a second time.
        waitForTimeout(1000);
        waitForElement(pBrowserElement, 60000, "SET_CHECKBOX_OAF_RETRY");
        applyOafCheckbox(pBrowserElement, pChecked);

        // The second poll runs until the overall deadline, not for a fixed five seconds. If the
        // first attempt finished 7 seconds after the start mark, the retry has about 13 seconds
        // minus the pause and waits.
        lastActual = pollCheckboxState(pBrowserElement, pChecked, deadline);
        if (lastActual != null && lastActual == pChecked) {
            return;
        }

        // Thrown after both attempts fail. No failure screenshot is taken on this path, unlike the
        // wrapped engine calls.
        throw new MigrationBrowserException(String.format(
                "Checkbox state did not match after OAF AutoSubmit. Selector=[%s], Expected=[%s], Actual=[%s], Timeout=[%sms]",
                pBrowserElement, pChecked, lastActual, totalTimeoutMs));
    }

    private void applyOafCheckbox(String pBrowserElement, boolean pChecked) {
        useEngine(engine -> engine.setCheckboxWithOafAutoSubmit(pBrowserElement, pChecked),
                "Failed setting OAF AutoSubmit checkbox. Selector=[" + pBrowserElement
                        + "], Checked=[" + pChecked + "]");
    }

    /**
     * Reads the checkbox state every 200 ms until it matches or the deadline passes. It returns
     * the last value read successfully, or null when the deadline had already passed or every read
     * failed.
     */
    private Boolean pollCheckboxState(String pBrowserElement, boolean pExpected, long pDeadlineMs) {
        Boolean lastActual = null;
        while (System.currentTimeMillis() < pDeadlineMs) {
            try {
                // Calls the engine directly, not through useEngineReturn, so failed reads are
                // neither screenshotted nor rethrown.
                lastActual = mEngine.isChecked(pBrowserElement);
                if (lastActual == pExpected) {
                    return lastActual;
                }
            } catch (Exception ignore) {
                // transient read failure — keep polling until deadline
            }
            // This pause goes through useEngine, so unlike a failed read, a failed wait does end
            // the poll with an exception.
            waitForTimeout(200);
        }
        return lastActual;
    }

    @Override
    public Frame waitForFrameContaining(String pBrowserElement, String pUrlContains, int pTimeoutMs) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("waitForFrameContaining called with null/blank selector");
        }

        // The URL fragment and the timeout go to the engine unchecked; only the selector is tested
        // for blank.
        return useEngineReturn(
            engine -> engine.waitForFrameContaining(pBrowserElement, pUrlContains, pTimeoutMs),
            "Failed waiting for frame containing selector: " + pBrowserElement);
    }

    @Override
    public boolean isElementChecked(String pBrowserElement) {
        return isElementChecked((Frame) null, pBrowserElement);
    }

    @Override
    public boolean isElementChecked(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("isElementChecked called with null/blank selector");
        }

        // Waits for visibility before reading the checked state, unlike pollCheckboxState, which
        // reads with no wait.
        waitForElement(pFrame, pBrowserElement, 20000, "IS_ELEMENT_CHECKED");
        return useEngineReturn(
            engine -> engine.isChecked(pFrame, pBrowserElement),
            "Failed checking checkbox state: " + pBrowserElement);
    }

    @Override
    public boolean isCheckboxReadOnly(String pBrowserElement) {
        return isCheckboxReadOnly((Frame) null, pBrowserElement);
    }

    @Override
    public boolean isCheckboxReadOnly(Frame pFrame, String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("isCheckboxReadOnly called with null/blank selector");
        }

        // No visibility wait, so read-only state can be queried for an element that is not
        // currently visible.
        return useEngineReturn(
            engine -> engine.isCheckboxReadOnly(pFrame, pBrowserElement),
            "Failed checking read-only checkbox state: " + pBrowserElement);
    }

    @Override
    public boolean dropdownContainsText(String pBrowserElement, String pText) {
        return dropdownContainsText((Frame) null, pBrowserElement, pText);
    }

    @Override
    public boolean dropdownContainsText(Frame pFrame, String pBrowserElement, String pText) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("dropdownContainsText called with null/blank selector");
        }

        // Waits up to 20 seconds for the select to be visible, then returns the engine's answer on
        // whether any option text matches.
        waitForElement(pFrame, pBrowserElement, 20000, "DROPDOWN_CONTAINS_TEXT");
        return useEngineReturn(
            engine -> engine.dropdownContainsText(pFrame, pBrowserElement, pText),
            "Failed checking dropdown option text: " + pBrowserElement);
    }

    @Override
    public String getElementTagName(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("getElementTagName called with null/blank selector");
        }

        waitForElement(pBrowserElement, 20000, "GET_ELEMENT_TAG_NAME");
        // Tag name lookup works on the main page only; there is no frame overload.
        return useEngineReturn(engine -> engine.getElementTagName(pBrowserElement),
            "Failed getting element tag name: " + pBrowserElement);
    }

    @Override
    public boolean isElementDisabled(String pBrowserElement) {
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationBrowserException("isElementDisabled called with null/blank selector");
        }

        waitForElement(pBrowserElement, 20000, "IS_ELEMENT_DISABLED");
        // Disabled state is read after a 20-second visibility wait, on the main page only.
        return useEngineReturn(engine -> engine.isElementDisabled(pBrowserElement),
            "Failed checking disabled state: " + pBrowserElement);
    }

    @Override
    public Frame waitForFrameBySelector(String pSelector) {
        // Waits up to 60 seconds for a frame matching the selector. Unlike most methods, the
        // selector is not checked for blank first.
        return useEngineReturn(
            engine -> engine.waitForFrameBySelector(pSelector, 60000.0),
            "Failed finding frame by selector: " + pSelector);
    }

    @Override
    public Frame waitForFrameBySelector(Frame pParentFrame, String pSelector) {
        // Searches for the frame inside the given parent frame rather than the whole page, with
        // the same 60-second limit.
        return useEngineReturn(
            engine -> engine.waitForFrameBySelector(pParentFrame, pSelector, 60000.0),
            "Failed finding frame by selector within parent: " + pSelector);
    }
}
