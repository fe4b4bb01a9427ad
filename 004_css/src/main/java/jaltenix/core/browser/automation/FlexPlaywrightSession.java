package jaltenix.core.browser.automation;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.nio.file.Paths;
import java.util.Map;

/**
 * One browser with one page in its own context, owned by one caller. Each {@link #getInstance}
 * call starts a new session, so parallel steps never share a page; {@link #close()} ends it.
 */
public class FlexPlaywrightSession implements AutoCloseable {
    private static final String CLZ_NAM = FlexPlaywrightSession.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Playwright mPlaywright;
    private final Browser mBrowser;
    private final BrowserContext mContext;
    private final Page mPage;

    private FlexPlaywrightSession(String pRootDirectory, PlaywrightBrowserManager.BrowserEnum pBrowser, boolean pHeadless, String pUserAgent) {
        final String methodName = "FlexPlaywrightSession";
        // Playwright must not try to download browsers: the system browser is launched instead.
        mPlaywright = Playwright.create(new Playwright.CreateOptions().setEnv(Map.of("PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD", "1")));
        try {
            BrowserType.LaunchOptions launchOptions = new BrowserType.LaunchOptions()
                    .setHeadless(pHeadless)
                    .setExecutablePath(PlaywrightBrowserManager.getExecutablePath(pBrowser));
            if (pRootDirectory != null) {
                launchOptions.setDownloadsPath(Paths.get(pRootDirectory, "temp", "playwright"));
            }
            LOG.logInfo(methodName, "Launching {0} from {1}, headless={2}", pBrowser, launchOptions.executablePath, pHeadless);
            mBrowser = mPlaywright.chromium().launch(launchOptions);
            mContext = mBrowser.newContext(new Browser.NewContextOptions().setUserAgent(pUserAgent));
            mPage = mContext.newPage();
        } catch (RuntimeException e) {
            mPlaywright.close();
            throw e;
        }
    }

    /**
     * Starts a new browser session.
     *
     * @param pRootDirectory application root directory; downloads go below its temp folder
     * @param pBrowser       the browser to launch
     * @param pHeadless      whether the browser runs without a window
     * @param pUserAgent     user agent the page sends
     */
    public static FlexPlaywrightSession getInstance(String pRootDirectory, PlaywrightBrowserManager.BrowserEnum pBrowser, boolean pHeadless, String pUserAgent) {
        return new FlexPlaywrightSession(pRootDirectory, pBrowser, pHeadless, pUserAgent);
    }

    public Page getPage() {
        return mPage;
    }

    /**
     * Closes the page's context, the browser and Playwright.
     */
    @Override
    public void close() {
        try {
            mContext.close();
            mBrowser.close();
        } finally {
            mPlaywright.close();
        }
    }
}
