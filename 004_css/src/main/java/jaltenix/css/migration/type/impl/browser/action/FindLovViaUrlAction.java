/*
 * Moves automation to the newest browser tab, clears the runner's frame, waits for the page to
 * load, and then waits up to 60 seconds for a frame matching a URL fragment. The fragment is the
 * trimmed actionDetailValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class FindLovViaUrlAction extends BaseBrowserAction {

	/**
	 * 60000 ms is 60 seconds, the upper bound given to waitForFrameContaining.
	 */
	private static final int LOV_FIND_TIMEOUT_MS = 60000;
	private static final String FRAME_PROBE_SELECTOR = "html";

	@Override
	public String getActionKey() {
		return "FIND_LOV_VIA_URL";
	}

	@Override
	public void run(BrowserDriver driver, ActionDetailContext ctx, String element, String actionDetailValue,
			BrowserActionRunner runner) {
		// A null value becomes an empty string, so requireValue reports the missing fragment
		// instead of trim throwing a NullPointerException.
		String urlFragment = actionDetailValue != null ? actionDetailValue.trim() : "";
		requireValue(urlFragment, getActionKey() + " requires constantValue (URL fragment)");

		driver.switchToLatestTab();
		// A frame kept from the previous tab would belong to another page, so it is reset before
		// any waiting.
		runner.setCurrentFrame(null);
		driver.waitForLoad();
		driver.waitForFrameContaining(FRAME_PROBE_SELECTOR, urlFragment, LOV_FIND_TIMEOUT_MS);
	}
}
