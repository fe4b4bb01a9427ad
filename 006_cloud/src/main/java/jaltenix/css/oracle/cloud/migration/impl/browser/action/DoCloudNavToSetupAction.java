/*
 * Only confirms that the cloud landing page has loaded and minimises the tasks icon through
 * OracleCloudDriver. It clicks nothing further, so the caller is left on the landing page.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudDriver;
import jaltenix.ff.common.core.logging.FlexLogger;

public class DoCloudNavToSetupAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoCloudNavToSetupAction.class.getName());
    
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        navigateToSetupViaNavigator(pDriver);
    }
    
    private void navigateToSetupViaNavigator(BrowserDriver pDriver) {
        final String methodName = "navigateToSetupViaNavigator";
        LOG.logFinerEntering(methodName);
        
        // The landing-page check runs before the minimise, so the icon is only acted on once the
        // page is confirmed.
        OracleCloudDriver cloud = new OracleCloudDriver(pDriver);
        cloud.checkCloudLandingPageLoaded();
        cloud.minimiseFsmTasksIcon();
        
        LOG.logFinerExiting(methodName);
    }
    
    @Override
    public String getActionKey() {
        // The key under which the runner finds this action.
        return "DO_CLOUD_NAV_TO_SETUP";
    }
}
