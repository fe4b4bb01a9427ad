package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Page;
import com.microsoft.playwright.options.AriaRole;
import com.microsoft.playwright.options.LoadState;

import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.regex.Pattern;

/**
 * Small helper for generic browser login.
 */
public final class BrowserLoginHelper {
  
  //----------------------------------------------------------------------------------------------
  // Static Fields
  //----------------------------------------------------------------------------------------------
  
  private static final FlexLogger LOG = FlexLogger.getLogger(BrowserLoginHelper.class.getName());
  
  /** Matches username-style field accessible names used across common auth form patterns. */
  private static final Pattern USERNAME_FIELD_NAME =
      Pattern.compile("User[ _-]?(Name|ID)|email", Pattern.CASE_INSENSITIVE);
  
  //----------------------------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------------------------
  
  private BrowserLoginHelper() {
  }
  
  //----------------------------------------------------------------------------------------------
  // Public Static Methods
  //----------------------------------------------------------------------------------------------
  
  /**
   * Performs a username/password login using semantic ARIA role selectors and waits for the post-login page to load.
   *
   * @param pPage     Playwright page
   * @param pUrl      login URL
   * @param pUsername username
   * @param pPassword password
   */
  public static void login(final Page pPage, final String pUrl, final String pUsername, final String pPassword) {
    final String methodName = "login";
    LOG.logFinerEntering(methodName, new Object[] { pUrl });
    
    // The null check sits outside the try, so a missing page is reported as such and not as a
    // role-based login failure.
    if (pPage == null) {
      throw new MigrationBrowserException("login called with null page");
    }
    
    // Only the URL and username are logged. The password never reaches the log.
    LOG.logInfo(methodName, "Login for {0} using username {1}", new Object[] { pUrl, pUsername });
    
    try {
      pPage.navigate(pUrl);
      // The username box is found by accessible name against USERNAME_FIELD_NAME, matched
      // case-insensitively. This accepts labels such as "User Name", "user_id", "UserID" or "Email
      // address".
      pPage.getByRole(AriaRole.TEXTBOX,
              new Page.GetByRoleOptions().setName(USERNAME_FIELD_NAME)).fill(pUsername);
      pPage.getByRole(AriaRole.TEXTBOX,
              new Page.GetByRoleOptions().setName("Password")).fill(pPassword);
      // Pressing Enter in the password box submits the form, so no submit button has to be
      // located.
      pPage.waitForNavigation(() -> pPage.getByRole(AriaRole.TEXTBOX,
              new Page.GetByRoleOptions().setName("Password")).press("Enter"));
      // This waits only for the load event of the page reached after submit.
      pPage.waitForLoadState(LoadState.LOAD);
    } catch (final Exception pE) {
      // The URL goes into the message and the original exception is kept as the cause.
      throw new MigrationBrowserException("Role-based login failed for URL [" + pUrl + "]", pE);
    }
    
    LOG.logFinerExiting(methodName);
  }
}
