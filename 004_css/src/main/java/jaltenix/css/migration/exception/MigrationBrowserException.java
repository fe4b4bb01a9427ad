package jaltenix.css.migration.exception;

import com.microsoft.playwright.Page;

/**
 * A browser step could not do what it was asked on the page.
 */
public class MigrationBrowserException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MigrationBrowserException(String pMessage) {
        super(pMessage);
    }

    public MigrationBrowserException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    /**
     * The message names the selector and the page it was looked for on.
     */
    public static MigrationBrowserException elementNotFound(String pSelector, Page pPage) {
        String url = null;
        try {
            url = pPage != null ? pPage.url() : null;
        } catch (RuntimeException e) {
            // a closed page has no url; the selector alone still tells what was missing
        }
        return new MigrationBrowserException(String.format("Element not found. Selector=[%s], Page=[%s]", pSelector, url));
    }
}
