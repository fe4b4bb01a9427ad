package jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * Field function action that checks if this is the new style front-end of EBS. This boolean is only calculated
 * once, after the EBS login action. It is cached in a ThreadLocal, so each thread holds its own flag.
 */
public class IsNewEbsUiFieldFunctionAction extends BaseBrowserFieldFunctionAction {

  public static final String NEW_EBS_UI_LOGOUT_XPATH = "//img[@alt='Logout' or @title='Logout']";
  private static final long DETECTION_POLL_TIMEOUT_MS = 5000;
  private static final int DETECTION_POLL_INTERVAL_MS = 250;

  private static final ThreadLocal<Boolean> sIsNewEbsUi = new ThreadLocal<Boolean>();

  /**
   * Probe for the new EBS front-end and cache the result on the calling thread. This polls briefly for the
   * logout marker.
   *
   * @param pDriver Browser driver that just finished loading the EBS home page.
   *
   * @return True if the new EBS UI was detected; false otherwise.
   */
  public static boolean detectAndCache(BrowserDriver pDriver) {
    boolean isNewEbsUi = pollForNewEbsUiMarker(pDriver, DETECTION_POLL_TIMEOUT_MS, DETECTION_POLL_INTERVAL_MS);
    setIsNewEbsUi(isNewEbsUi);
    return isNewEbsUi;
  }

  /**
   * Poll for the new EBS marker without reloading the page. Only a successful match breaks the loop early; a miss
   * at the end of the timeout returns false without another probe.
   *
   * @param pDriver     Browser driver to probe.
   * @param pTimeoutMs  Maximum time to wait for the logout marker to appear.
   * @param pIntervalMs Delay between checks while waiting for the page to render.
   *
   * @return True if the marker was found before the timeout elapsed.
   */
  static boolean pollForNewEbsUiMarker(BrowserDriver pDriver, long pTimeoutMs, int pIntervalMs) {
    long deadlineMs = System.currentTimeMillis() + pTimeoutMs;
    while (System.currentTimeMillis() < deadlineMs) {
      if (pDriver.elementExists(NEW_EBS_UI_LOGOUT_XPATH)) {
        return true;
      }
      pDriver.waitForTimeout(pIntervalMs);
    }
    return false;
  }

  /**
   * Store the new EBS UI flag on the calling thread.
   *
   * @param pIsNewEbsUi True if the new EBS front-end was detected.
   */
  public static void setIsNewEbsUi(boolean pIsNewEbsUi) {
    sIsNewEbsUi.set(pIsNewEbsUi);
  }

  /**
   * @return True if the new EBS UI was detected on the calling thread.
   * @throws IllegalStateException If detection has not run on the calling thread.
   */
  public static boolean isNewEbsUi() {
    Boolean isNewEbsUi = sIsNewEbsUi.get();
    if (isNewEbsUi == null) {
      throw new IllegalStateException("IS_NEW_EBS_UI has not been detected yet; EBS login must run first.");
    }
    return isNewEbsUi;
  }

  /** Clear cached detection state on the calling thread. */
  public static void clear() {
    sIsNewEbsUi.remove();
  }

  @Override
  public boolean matches(
      BrowserDriver pDriver,
      ActionDetailContext pContext,
      String pElementLocator,
      BrowserActionRunner pRunner) {
    return isNewEbsUi();
  }

  @Override
  public String getFieldFunctionActionKey() {
    return "IS_NEW_EBS_UI";
  }
}
