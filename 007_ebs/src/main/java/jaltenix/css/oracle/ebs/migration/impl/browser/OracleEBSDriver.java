package jaltenix.css.oracle.ebs.migration.impl.browser;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action.IsNewEbsUiFieldFunctionAction;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

/**
 * Wraps a BrowserDriver with Oracle EBS page flows: login and logout, user preferences, and
 * responsibility and function navigation. It holds no state beyond the wrapped driver.
 */
public class OracleEBSDriver {

  private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSDriver.class.getName());

  private final BrowserDriver mDriver;

  public OracleEBSDriver(BrowserDriver pDriver) {
    mDriver = pDriver;
  }

  public void login(OracleEBSEnvironment pEnv) {
    String methodName = "login";
    LOG.logFinerEntering(methodName, pEnv);
    // Clears any cached UI detection from an earlier session. Otherwise a stale value could be
    // read before detectAndCache runs again.
    IsNewEbsUiFieldFunctionAction.clear();
    // Strip a trailing slash from the application URL.
    String baseUrl = pEnv.getAppUrl();
    // Only one trailing slash is removed. A null app URL throws here.
    if (baseUrl.endsWith("/")) {
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    }

    // Try the driver's default login first; fall back to the legacy EBS login form on failure.
    try {
      mDriver.login(baseUrl, pEnv.getAppUsername(), pEnv.getAppPassword());
    } catch (MigrationBrowserException pE) {
      LOG.logWarning("login", "Role-based login failed, falling back to EBS IDs", pE);
      loginWithLegacyEbsSelectors(baseUrl, pEnv.getAppUsername(), pEnv.getAppPassword());
    }
    // The page load wait runs after either login path.
    mDriver.waitForLoad();
    LOG.logFinerExiting(methodName);
  }

  public void logout() {
    String methodName = "logout";
    LOG.logFinerEntering(methodName);
    try {
      mDriver.waitForLoad();
      // Logout controls are tried in a fixed order: the Logout image, then "Sign Out", then a
      // "Logout" link. If none is present, nothing is clicked and no error is raised.
      if (mDriver.elementExists("//img[@alt='Logout' or @title='Logout']")) {
        mDriver.clickElementUsingJs("//img[@alt='Logout' or @title='Logout']");
      } else if (mDriver.elementExists("//a[text()='Sign Out']")) {
        mDriver.clickElementUsingJs("//a[text()='Sign Out']");
      } else if (mDriver.elementExists("//a[text()='Logout']")) {
        mDriver.clickElementUsingJs("//a[text()='Logout']");
      }
    } catch (Exception pE) {
      // Every failure is swallowed, so logout never throws to its caller.
      LOG.logSevere(methodName, pE, "Logout at end of browser process failed");
    }
    LOG.logFinerExiting(methodName);
  }

  /**
   * Legacy login flow using the EBS login form's ID-based selectors.
   */
  private void loginWithLegacyEbsSelectors(String pBaseUrl, String pUsername, String pPassword) {
    mDriver.navigate(pBaseUrl);
    mDriver.waitForLoad();

    mDriver.setElementValue("//input[@id='usernameField']", pUsername, false);
    mDriver.setElementValue("//input[@id='passwordField']", pPassword, false);
    mDriver.clickElement("//button[@onclick='submitCredentials()']");
  }

  public void navigateToUserPreferences() {
    String methodName = "navigateToUserPreferences";
    LOG.logFinerEntering(methodName);
    mDriver.waitForLoad();
    // The Logout link is used as the sign that the home page has rendered before the settings icon
    // is checked.
    mDriver.waitElementExists("//a[text()='Logout']");
    // The Settings icon opens a menu containing Preferences; without it, a plain Preferences link
    // is clicked.
    if (mDriver.elementExists("//img[contains(@title,'Settings')]")) {
      mDriver.clickElement("//img[contains(@title,'Settings')]");
      mDriver.waitElementExists("//span[contains(@class,'OraMenuItemText') and text()='Preferences']");
      mDriver.clickElement("//span[contains(@class,'OraMenuItemText') and text()='Preferences']");
    } else {
      mDriver.clickElement("//a[text()='Preferences']");
    }
    // Returns only once the DateFormat select exists, so setPreference can be called directly
    // afterwards.
    mDriver.waitElementExists("//select[@id='DateFormat']");
    LOG.logFinerExiting(methodName);
  }

  public void setPreference(String pFormat) {
    String methodName = "setPreference";
    LOG.logFinerEntering(methodName, pFormat);
    // Select the date format option by partial label text.
    mDriver.selectDropdownByPartialText("//select[@id='DateFormat']", pFormat);
    LOG.logFinerExiting(methodName);
  }

  public void savePreferences() {
    String methodName = "savePreferences";
    LOG.logFinerEntering(methodName);
    mDriver.clickElement("//button[contains(@onclick,'Apply')]");
    LOG.logFinerExiting(methodName);
  }

  public Number expandResponsibilityAndCallFunction(OracleEBSEnvironment pEnv, String pResponsibilityName, String pFunctionName) {
    String methodName = "expandResponsibilityAndCallFunction";
    LOG.logFinerEntering(methodName, pResponsibilityName, pFunctionName);
    String responsibilityXPath = buildTextEqualsXPath(pResponsibilityName);
    // Expand/select the responsibility. Some responsibilities navigate straight to their
    // function; others just expand in place.
    mDriver.clickElement(responsibilityXPath);
    mDriver.waitForLoad();
    LOG.logInfo(methodName, "Responsibility selected: {0}", pResponsibilityName);
    // Detect IS_NEW_EBS_UI after the page settles but before any function click.
    boolean isNewEbsUi = IsNewEbsUiFieldFunctionAction.detectAndCache(mDriver);
    LOG.logFiner(methodName, "IS_NEW_EBS_UI detected as {0}", isNewEbsUi);
    Number functionId = null;
    // An empty function name skips both database lookups, and null is returned.
    if (FlexCommonUtils.isNotEmpty(pFunctionName)) {
      // Both IDs are fetched before the page check, so a missing or ambiguous name fails even when
      // the responsibility navigated on its own.
      Number respId = fetchResponsibilityIdFromDB(pEnv, pResponsibilityName);
      functionId = fetchFunctionIdFromDB(pEnv, pFunctionName);
      // Only click the function if the responsibility is still on the page, i.e. the
      // responsibility click did not navigate away.
      if (mDriver.elementExists(responsibilityXPath)) {
        clickFunctionLinkByIds(respId, functionId);
        LOG.logInfo(methodName, "Function selected via resp_id={0}, function_id={1} for FUNCTION_NAME={2}",
                    respId, functionId, pFunctionName);
      } else {
        // The responsibility navigated directly to the function; no function link to click.
        LOG.logInfo(methodName,
                    "Responsibility [{0}] no longer present after selection; " + "assuming auto-navigation to function [{1}]",
                    pResponsibilityName, pFunctionName);
      }
    }
    LOG.logFinerExiting(methodName);
    return functionId;
  }

  /** Click the function link on the responsibilities page identified by (resp_id, function_id). */
  private void clickFunctionLinkByIds(Number pRespId, Number pFunctionId) {
    String xpath = buildRespFunctionIdXPath(pRespId, pFunctionId);
    mDriver.waitElementExists(xpath);
    mDriver.clickElementUsingJs(xpath);
    mDriver.waitForLoad();
  }

  /**
   * Fetch FND_RESPONSIBILITY.RESPONSIBILITY_ID for the supplied RESPONSIBILITY_NAME.
   * <p>The responsibility name has the form
   * {@code "name [, security_group_name]"} (security group optional).
   *
   * @throws RuntimeException if zero or more than one row matches
   */
  private Number fetchResponsibilityIdFromDB(OracleEBSEnvironment pEnv, String pResponsibilityName) {
    // The %% sequences become % after formatted(), so the query sees '%col' and 'FND_RESP|%|ANY'.
    // The role name's second pipe-delimited part, with '%col' replaced by ':', must equal the
    // application short name. Roles ending in |ANY are excluded. The compared name is the
    // responsibility name, plus ", " and the security group name when the role has a security
    // group.
    String sql = """
        SELECT fr.responsibility_id AS resp_id
          FROM fnd_security_groups_vl fsg,
               wf_local_roles        wlr,
               fnd_application       fa,
               fnd_responsibility_vl fr
         WHERE trunc(sysdate) BETWEEN fr.start_date AND nvl(fr.end_date, sysdate + 1)
           AND fa.application_id = fr.application_id
           AND wlr.orig_system = 'FND_RESP'
           AND wlr.orig_system_id = fr.responsibility_id
           AND replace(
                 substr(wlr.name,
                        instr(wlr.name, '|', 1, 1) + 1,
                        (instr(wlr.name, '|', 1, 2) - instr(wlr.name, '|', 1, 1) - 1)),
                 '%%col', ':') = fa.application_short_name
           AND wlr.name NOT LIKE 'FND_RESP|%%|ANY'
           AND fsg.security_group_id(+) = wlr.security_group_id
           AND (fr.responsibility_name
                || decode(wlr.security_group_id, null, '', ', ')
                || decode(wlr.security_group_id, null, '', fsg.security_group_name))
               = '%s'
        """.formatted(CoreUtils.escapeSqlParameter(pResponsibilityName));
    try {
      List<Number> results = pEnv.fetchDataForSql(sql, row -> {
        Object value = row.get("RESP_ID");
        return value instanceof Number number ? number : null;
      });
      // A null first value, meaning a non-numeric RESP_ID, is treated the same as no row.
      if (FlexCommonUtils.isEmpty(results) || results.get(0) == null) {
        throw new RuntimeException("No RESP_ID found for RESPONSIBILITY_NAME [" + pResponsibilityName + "]");
      }
      if (results.size() > 1) {
        throw new RuntimeException("Multiple RESP_ID rows found for RESPONSIBILITY_NAME [" + pResponsibilityName + "]");
      }
      return results.get(0);
    } catch (RuntimeException pE) {
      throw pE;
    } catch (Exception pE) {
      throw new RuntimeException("Failed to fetch RESP_ID for RESPONSIBILITY_NAME [" + pResponsibilityName + "]", pE);
    }
  }

  /**
   * Fetch FND_FORM_FUNCTIONS.FUNCTION_ID for the supplied FUNCTION_NAME.
   *
   * @throws RuntimeException if zero or more than one row matches
   */
  private Number fetchFunctionIdFromDB(OracleEBSEnvironment pEnv, String pFunctionName) {
    String escaped = CoreUtils.escapeSqlParameter(pFunctionName);
    String sql = """
        SELECT fff.function_id
          FROM fnd_form_functions_vl fff
         WHERE fff.function_name = '%s'
        """.formatted(escaped, escaped);
    try {
      List<Number> results = pEnv.fetchDataForSql(sql, row -> {
        Object value = row.get("FUNCTION_ID");
        return value instanceof Number number ? number : null;
      });
      // A null first value, meaning a non-numeric FUNCTION_ID, is treated the same as no row.
      if (FlexCommonUtils.isEmpty(results) || results.get(0) == null) {
        throw new RuntimeException("No FUNCTION_ID found for FUNCTION_NAME [" + pFunctionName + "]");
      }
      if (results.size() > 1) {
        throw new RuntimeException("Multiple FUNCTION_ID rows found for FUNCTION_NAME [" + pFunctionName + "]");
      }
      return results.get(0);
    } catch (RuntimeException pE) {
      throw pE;
    } catch (Exception pE) {
      throw new RuntimeException("Failed to fetch FUNCTION_ID for FUNCTION_NAME [" + pFunctionName + "]", pE);
    }
  }

  /**
   * Build an xpath locating a responsibility cell by exact text. When the value contains an
   * apostrophe, falls back to the XPath concat() idiom since XPath 1.0 has no escape sequence.
   */
  private static String buildTextEqualsXPath(String pText) {
    // A null text throws NullPointerException here.
    if (!pText.contains("'")) {
      return String.format("//*[text()='%s']", pText);
    }
    return String.format("//*[text()=concat('%s')]", pText.replace("'", "', \"'\", '"));
  }

  /** Build an xpath matching an element whose href contains both resp_id and function_id params. */
  static String buildRespFunctionIdXPath(Number pRespId, Number pFunctionId) {
    // The IDs are inserted using their toString form, for example resp_id=50 and function_id=1234.
    return String.format("//*[contains(@href, 'resp_id=%s') and contains(concat(@href, '&'), 'function_id=%s&')]", pRespId, pFunctionId);
  }

}
