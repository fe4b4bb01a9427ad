/*
 * Opens the Search entry of the tasks panel on the cloud landing page. After checking the landing
 * page, it waits for the tasks icon and opens the panel only when the panel's links are not
 * already shown. It then finds the Search link by its text or, failing that, by id pattern and
 * title. It clicks the link by its resolved id.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudDriver;
import jaltenix.ff.common.core.logging.FlexLogger;

public class DoCloudNavToSetupSearchAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoCloudNavToSetupSearchAction.class.getName());
    
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        navigateToSetupSearch(pDriver);
    }
    
    private void navigateToSetupSearch(BrowserDriver pDriver) {
        final String methodName = "navigateToSetupSearch";
        LOG.logFinerEntering(methodName);
        
        OracleCloudDriver cloud = new OracleCloudDriver(pDriver);
        cloud.checkCloudLandingPageLoaded();
        
        // The icon must exist before either branch runs, because its id is read when the panel is
        // closed.
        pDriver.waitElementExists("//img[contains(@id,':sdi10::icon')]");
        
        String searchId;
        // If a link matching both id fragments is present, the panel is taken to be open and the
        // icon is not clicked again, which would otherwise toggle it.
        if (!pDriver.elementExists("//a[contains(@id,':cl11') and contains(@id,':i3:')]")) {
            String tasksId = pDriver.getElementAttribute("//img[contains(@id,':sdi10::icon')]", "id");
            pDriver.clickElement("//img[@id='" + tasksId + "']");
            pDriver.waitElementExists("//a[contains(@id,':cl11') and contains(@id,':i3:')]");
        }
        
        // Prefers a link whose text is exactly "Search" and falls back to the id pattern together
        // with the title attribute.
        if (pDriver.elementExists("//a[text() = 'Search']")) {
            searchId = pDriver.getElementAttribute("//a[text() = 'Search']", "id");
        }
        else {
            searchId = pDriver.getElementAttribute("//a[contains(@id,':cl11') and contains(@id,':i3:') and @title='Search']", "id");
        }
        // Clicks by the resolved id rather than the matching XPath, so exactly one element is
        // targeted.
        pDriver.clickElement("//a[@id='" + searchId + "']");
        LOG.logFinerExiting(methodName);
    }
    
    @Override
    public String getActionKey() {
        return "DO_CLOUD_NAV_TO_SETUP_SEARCH";
    }
}
