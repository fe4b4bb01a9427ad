/*
 * Wraps a BrowserDriver with the cloud UI's page steps: login, opening user preferences, choosing
 * a preference value and saving. The steps build on each other, with login first.
 * navigateToUserPreferences waits for the landing page, collapses the FSM tasks panel and opens
 * preferences until its dropdown exists. setPreference and savePreferences act on that page, so
 * they assume the navigation has already run.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser;

import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;

public class OracleCloudDriver {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudDriver.class.getName());

    private final BrowserDriver mDriver;

    public OracleCloudDriver(BrowserDriver pDriver){
        this.mDriver = pDriver;
    }

    public void login(OracleCloudEnvironment pEnv){
        final String methodName = "login";
        LOG.logFinerEntering(methodName,pEnv);

        String baseUrl = pEnv.getUrl();
        // Only one trailing slash is removed, so host/ becomes host and the appended path starts
        // with a single slash.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        String targetUrl = baseUrl + "/fscmUI/faces/FuseTaskListManagerTop?fromOtherSetupActions=Y";

        //Try new login first
        try {
            // Only MigrationBrowserException triggers the legacy fallback. Other exceptions
            // propagate, and a failure inside the fallback itself is not caught here.
            mDriver.login(targetUrl, pEnv.getMigrationUsername(), pEnv.getMigrationPassword());
        } catch (MigrationBrowserException pE) { //fall back to old login if the role-based login fails
            LOG.logWarning(methodName,"Role-based login failed, falling back to Fusion IDs",pE);
            loginWithLegacyFusionSelectors(targetUrl, pEnv.getMigrationUsername(), pEnv.getMigrationPassword());
        }

        LOG.logFinerExiting(methodName);
    }

    // Old login flow using the Fusion sign-in form ids
    private void loginWithLegacyFusionSelectors(String pTargetUrl, String pUsername, String pPassword){
        mDriver.navigate(pTargetUrl);
        // Waiting after navigating means the sign-in fields exist before they are set. The wait
        // after submitting means the next page has loaded when the method returns.
        mDriver.waitForLoad();
        mDriver.setElementValue("//input[@id='idcs-signin-basic-signin-form-username|input']", pUsername, false);
        mDriver.setElementValue("//input[@id='idcs-signin-basic-signin-form-password|input']", pPassword, false);
        mDriver.clickElement("//oj-button[@id='idcs-signin-basic-signin-form-submit']");
        mDriver.waitForLoad();
    }

    public void navigateToUserPreferences(){
        final String methodName = "navigateToUserPreferences";

        LOG.logFinerEntering(methodName);

        // The landing page check and the panel collapse both happen before the avatar click.
        checkCloudLandingPageLoaded();

        //Collapse the floating FSM tasks panel
        minimiseFsmTasksIcon();

        //User Avatar IMAGE
        mDriver.clickElement("//img[contains(@id,':_UIScmil2u')]");

        // Preferences is clicked only after the avatar's popup container appears.
        mDriver.waitElementExists("//div[contains(@id,'popup-container')]");

        //Click Preferences
        mDriver.clickElement("//a[@id='pt1:_UIScmi1']");

        mDriver.waitElementExists("//a[contains(@id,':P_sp1:cl8')]"); //Preferences

        mDriver.clickElement("//a[contains(@id,':P_sp1:cl8')]"); // preferences

        mDriver.waitElementExists("//select[contains(@id,':soc3::content')]");//wait until dropdown exists

        LOG.logFinerExiting(methodName);
    }

    public void checkCloudLandingPageLoaded(){
        final String methodName = "checkCloudLandingPageLoaded";
        LOG.logFinerEntering(methodName);

        mDriver.waitForLoad();
        // The presence of this element is taken to mean the landing page has loaded.
        mDriver.waitElementExists("//*[@id='pt1:_UIScmil3u']");

        LOG.logFinerExiting(methodName);
    }

    public void setPreference(String pFormat){
        final String methodName = "setPreference";

        LOG.logFinerEntering(methodName,pFormat);

        // The selection uses partial text, so any option whose text contains pFormat can match.
        mDriver.selectDropdownByPartialText("//select[contains(@id,':soc3::content')]", pFormat);

        LOG.logFinerExiting(methodName);
    }

    public void savePreferences(){
        final String methodName = "savePreferences";
        LOG.logFinerEntering(methodName);

        //Click save
        mDriver.clickElement("//button[contains(@id,':AP1:APscl')]");

        LOG.logFinerExiting(methodName);
    }

    //Collapse the floating "Pending FSM Tasks" panel if it is expanded
    public void minimiseFsmTasksIcon(){
        final String methodName = "minimiseFsmTasksIcon";
        LOG.logFinerEntering(methodName);

        //Heading marks the floating panel present
        mDriver.checkElementExists("//*[@id='pt1:_UISmmLink']");
        mDriver.waitElementExists("//img[contains(@id,':sdi10::icon')]");

        //Collapse only if the panel is currently expanded (content td not hidden by style)
        if(mDriver.elementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[not(contains(@style,'display:none'))]]")){
            mDriver.clickElement("//img[contains(@id,':sdi10::icon')]");
            // After the click it waits for that td to become hidden, so the method returns with
            // the panel collapsed.
            mDriver.waitElementExists("//img[contains(@id,':sdi10::icon') and ancestor::td/following-sibling::td[contains(@style,'display:none')]]");
        }

        LOG.logFinerExiting(methodName);
    }
}
