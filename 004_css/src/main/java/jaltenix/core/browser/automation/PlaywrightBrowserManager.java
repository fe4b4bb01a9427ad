package jaltenix.core.browser.automation;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Which browser Playwright drives and where its executable is. Browsers are not downloaded by
 * Playwright: the system's browser is used, its path taken from the system property
 * {@value #CHROMIUM_PATH_PROPERTY} or the environment variable {@value #CHROMIUM_PATH_ENV},
 * by default {@value #DEFAULT_CHROMIUM_PATH}.
 */
public final class PlaywrightBrowserManager {

    public static final String CHROMIUM_PATH_PROPERTY = "jaltenix.browser.chromium.path";
    public static final String CHROMIUM_PATH_ENV = "CSS_CHROMIUM_PATH";
    public static final String DEFAULT_CHROMIUM_PATH = "/usr/bin/chromium";

    public enum BrowserEnum {
        CHROMIUM
    }

    private PlaywrightBrowserManager() {
    }

    /**
     * The executable the given browser is launched from.
     */
    public static Path getExecutablePath(BrowserEnum pBrowser) {
        String path = System.getProperty(CHROMIUM_PATH_PROPERTY);
        if (path == null || path.isBlank()) {
            path = System.getenv(CHROMIUM_PATH_ENV);
        }
        if (path == null || path.isBlank()) {
            path = DEFAULT_CHROMIUM_PATH;
        }
        return Paths.get(path);
    }
}
