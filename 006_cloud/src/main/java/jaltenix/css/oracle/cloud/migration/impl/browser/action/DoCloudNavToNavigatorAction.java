/*
 * Opens the navigator menu from the cloud landing page. It first confirms the landing page through
 * OracleCloudDriver and minimises the tasks icon. It then clicks the menu link, waits for the
 * popup, and clicks a show-more link only when one is present.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudDriver;
import jaltenix.ff.common.core.logging.FlexLogger;

public class DoCloudNavToNavigatorAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoCloudNavToNavigatorAction.class.getName());
    
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        navigateToNavigator(pDriver);
    }
    
    private void navigateToNavigator(BrowserDriver pDriver) {
        final String methodName = "navigateToNavigator";
        LOG.logFinerEntering(methodName);
        
        // A new OracleCloudDriver wraps the same driver on each run, so no state carries over
        // between runs.
        OracleCloudDriver cloud = new OracleCloudDriver(pDriver);
        cloud.checkCloudLandingPageLoaded();
        cloud.minimiseFsmTasksIcon();
        
        pDriver.clickElement("//*[@id='pt1:_UISmmLink']");
        pDriver.waitElementExists("//div[contains(@id,'popup-container')]");
        String showMoreId;
        // The show-more link is optional. Its id is read and then clicked by exact id, so the
        // click hits one element rather than any partial match.
        if (pDriver.elementExists("//a[contains(@id,':nvcl1')]")) {
            showMoreId = pDriver.getElementAttribute("//a[contains(@id,':nvcl1')]", "id");
            pDriver.clickElement("//a[@id='" + showMoreId + "']");
        }
        
        // Waits for the page to load whether or not show-more was clicked.
        pDriver.waitForLoad();
        LOG.logFinerExiting(methodName);
    }
    
    @Override
    public String getActionKey() {
        return "DO_CLOUD_NAV_TO_NAVIGATOR";
    }
}
