/*
 * Sets the scope of a named function from a pipe-separated element string. It opens the scope
 * popup beside the function link, picks the primary entity in its dropdown, optionally picks a
 * secondary entity in a second dropdown, and then applies. When an entity is not already a
 * dropdown option, "Select and Add" is chosen instead, and a search popup is used to find, select,
 * save and close the entity by name. Each step checks for or waits on an element so that the next
 * step finds the popup it expects.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class DoCloudScopeAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoCloudScopeAction.class.getName());
    
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        // Only pElement is used; the context and the detail value are ignored.
        doCloudScope(pDriver, pElement);
    }
    
    private void doCloudScope(BrowserDriver pDriver, String pBrowserElement) {
        final String methodName = "doCloudScope";
        LOG.logFinerEntering(methodName, pBrowserElement);
        
        if (FlexCommonUtils.isEmpty(pBrowserElement)) {
            throw new MigrationException(
                "DO_CLOUD_SCOPE requires BROWSER_ELEMENT in format: FUNCTION|ENTITY|ELEMENT|SECOND_ENTITY|SECOND_ELEMENT");
        }
        
        LOG.logFine(methodName, "Input BROWSER_ELEMENT=[{0}]", pBrowserElement);
        
        String[] values = pBrowserElement.split("\\|", -1); // -1 preserves empty strings
        
        // Reads up to five positions. For example, "Fn|Ledger|Name||" or "Fn|Ledger|Name" yields
        // "Fn", "Ledger", "Name", "" and "", so no secondary entity is handled.
        String functionName = values[0];
        // At least three fields are needed, because values[1] and values[2] are read without a
        // length check.
        String entityName   = values[1];
        String firstEntityElement = values[2];
        
        // A missing fourth or fifth field becomes "", so the secondary step is skipped.
        String secondEntityName  = values.length > 3 ? values[3] : "";
        String secondEntityElement = values.length > 4 ? values[4] : "";
        
        openScope(pDriver, functionName);
        handlePrimaryEntityScope(pDriver, entityName, firstEntityElement);
        
        // The secondary entity is handled only when its name is non-empty, though its element may
        // be empty.
        if (FlexCommonUtils.isNotEmpty(secondEntityName)) {
            LOG.logFine(methodName, "Processing secondary entity [{0}]", secondEntityName);
            handleSecondaryEntityScope(pDriver, secondEntityName, secondEntityElement);
        }
        else {
            LOG.logFine(methodName, "No secondary entity provided");
        }
        
        // Applies only while the scope popup's button is still shown, so nothing is clicked if the
        // popup has already closed.
        if (pDriver.elementExists("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]")) {            
            clickScopeApply(pDriver);
        }
        
        LOG.logFinerExiting(methodName);
    }
    
    private void openScope(BrowserDriver pDriver, String pFunctionName) {
        final String methodName = "openScope";
        LOG.logFinerEntering(methodName, pFunctionName);
        // The function name goes through xpathLiteral rather than raw concatenation. The target is
        // the link in the cell after the function link's cell whose id contains ":cl6" or ":cl5".
        String scopeXpath = "//a[text()=" + xpathLiteral(pFunctionName) + "]/ancestor::td[1]/following-sibling::td/span/a[contains(@id,':cl6') " +
            "or contains(@id,':cl5')]";
        pDriver.checkElementExists(scopeXpath);
        pDriver.clickElement(scopeXpath);
        // Confirms the scope popup is open by checking for its button, then hovers over that
        // button.
        pDriver.checkElementExists("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]");
        pDriver.hoverElement("//div[contains(@id,'::popup-container')]//button[contains(@id,':cb1')]");
        LOG.logFinerExiting(methodName);
    }
    
    /**
     * Returns true when the entity was absent from the list and "Select and Add" was chosen, which
     * tells the caller to search. For example, if "US Ledger" has no option, "Select and Add" is
     * selected and the method returns true.
     */
    private boolean selectOrAddEntity(BrowserDriver pDriver, String pSelectId, String pEntityName) {
        final String methodName = "selectOrAddEntity";
        LOG.logFinerEntering(methodName, pSelectId, pEntityName);

        String selectSelector = "id=" + pSelectId;
        boolean exists = pDriver.elementExists("//select[@id='" + pSelectId + "']/option[text()=" + xpathLiteral(pEntityName) + "]");
        String expected;
        if (exists) {
            expected = pEntityName;
            pDriver.selectDropdownByText(selectSelector, pEntityName);
            // A fixed 1000 ms pause comes before the title is read back below.
            pDriver.waitForTimeout(1000);
        } else {
            expected = "Select and Add";
            pDriver.selectDropdownByText(selectSelector, expected);
            pDriver.waitForTimeout(1000);
        }

        String actual = pDriver.getElementAttribute(selectSelector, "title");
        LOG.logFine(methodName, "Dropdown selected title check: expected=[{0}], actual=[{1}]", expected, actual);

        // A null title, or a trimmed title that differs from the chosen text, throws.
        if (actual == null || !actual.trim().equals(expected)) {
            throw new MigrationException(String.format("Dropdown selection failed. Expected [%s] but found [%s]", expected, actual));
        }

        LOG.logFinerExiting(methodName);
        return !exists;
    }
    
    private void handleEntitySearch(BrowserDriver pDriver, String pEntityName, String pEntityElement) {
        final String methodName = "handleEntitySearch";
        LOG.logFinerEntering(methodName, pEntityName, pEntityElement);
        
        // Applies first, then waits for the ":p1" search popup's button before working in that
        // popup.
        clickScopeApply(pDriver);
        pDriver.waitElementExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
        expandSearchIfCollapsed(pDriver);
        // With no element id, no name is typed and no search is triggered, so the name must
        // already be in the listed results.
        if (FlexCommonUtils.isNotEmpty(pEntityElement)) {
            pDriver.setElementValue("//input[contains(@id,'" + pEntityElement + "')]", pEntityName, false);
            triggerSearch(pDriver, pEntityElement);
        }
        selectSearchResult(pDriver, pEntityName);
        saveAndCloseEntitySearchForm(pDriver);
        
        LOG.logFinerExiting(methodName);
    }
    
    private void expandSearchIfCollapsed(BrowserDriver pDriver) {
        final String methodName = "expandSearchIfCollapsed";
        LOG.logFinerEntering(methodName);
        
        // Expands a collapsed search panel and switches on an unpressed query-by-example toolbar,
        // waiting for each state change to show.
        if (pDriver.elementExists("//a[contains(@aria-controls,':q1::content') and @aria-expanded='false']")) {
            pDriver.clickElement("//a[contains(@aria-controls,':q1::content') and @aria-expanded='false']");
            pDriver.waitElementExists("//a[contains(@aria-controls,':q1::content') and @aria-expanded='true']");
        }
        
        if (pDriver.elementExists("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='false']")) {
            pDriver.clickElement("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='false']");
            pDriver.waitElementExists("//img[contains(@id,'_qbeTbr::icon')]/parent::a[@aria-pressed='true']");
        }
        LOG.logFinerExiting(methodName);
    }
    
    private void triggerSearch(BrowserDriver pDriver, String pEntityElement) {
        final String methodName = "triggerSearch";
        LOG.logFinerEntering(methodName, pEntityElement);
        // Uses the search button when it exists and otherwise presses Enter in the input.
        if (pDriver.elementExists("//button[contains(@id,':q1::search')]")) {
            pDriver.clickElement("//button[contains(@id,':q1::search')]");
        }
        else {
            pDriver.sendKeysToElement("//input[contains(@id,'" + pEntityElement + "')]", "Enter");
        }
        LOG.logFinerExiting(methodName);
    }
    
    private void selectSearchResult(BrowserDriver pDriver, String pEntityName) {
        final String methodName = "selectSearchResult";
        LOG.logFinerEntering(methodName, pEntityName);
        // Waits for the exact name, clicks its cell, and then waits until its row's class contains
        // "Selected".
        pDriver.waitElementExists("//div[contains(@id,'popup-container')]//*[text()=" + xpathLiteral(pEntityName) + "]");
        pDriver.clickElement("//div[contains(@id,'popup-container')]//*[text()=" + xpathLiteral(pEntityName) + "]//ancestor::td[1]");
        pDriver.waitElementExists("//div[contains(@id,'popup-container')]//*[text()=" + xpathLiteral(pEntityName) + "]/ancestor::tr[contains(@class,'Selected')]");
        LOG.logFinerExiting(methodName);
    }
    
    private void saveAndCloseEntitySearchForm(BrowserDriver pDriver) {
        final String methodName = "saveAndCloseEntitySearchForm";
        LOG.logFinerEntering(methodName);
        pDriver.waitElementExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
        // Ids containing ":dynamicRegion1" are excluded from the click. Waiting until the button
        // is gone confirms that the popup has closed.
        pDriver.clickElement("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1') and not(contains(@id,':dynamicRegion1'))]");
        pDriver.waitElementNotExists("//div[contains(@id,':p1::popup-container')]//button[contains(@id,':cb1')]");
        LOG.logFinerExiting(methodName);
    }
    
    private void handlePrimaryEntityScope(BrowserDriver pDriver, String pEntityName, String pFirstEntity) {
        final String methodName = "handlePrimaryEntityScope";
        LOG.logFinerEntering(methodName, pEntityName, pFirstEntity);
        
        // The primary dropdown excludes ids containing ":_ATp:", so a matching select that also
        // carries that fragment is never picked.
        String selectId = openDropdown(pDriver, "//select[contains(@id,':soc1::content') and not(contains(@id,':_ATp:'))]");
        LOG.logFine(methodName, "Resolved dropdown selectId=[{0}]", selectId);
        boolean needToGetEntity = selectOrAddEntity(pDriver, selectId, pEntityName);
        if (needToGetEntity) {
            LOG.logFine(methodName, "Handling primary entity search for [{0}]", pEntityName);
            handleEntitySearch(pDriver, pEntityName, pFirstEntity);
        }
        
        LOG.logFinerExiting(methodName);
    }
    
    private void handleSecondaryEntityScope(BrowserDriver pDriver, String pEntityName, String pEntityElement) {
        final String methodName = "handleSecondaryEntityScope";
        LOG.logFinerEntering(methodName, pEntityName, pEntityElement);
        // The secondary dropdown uses a different id fragment from the primary one.
        String selectId = openDropdown(pDriver, "//select[contains(@id,':soc1j_id_1::content')]");
        boolean needToGetEntity = selectOrAddEntity(pDriver, selectId, pEntityName);
        if (needToGetEntity) {
            LOG.logFine(methodName, "Handling secondary entity search for [{0}]", pEntityName);
            handleEntitySearch(pDriver, pEntityName, pEntityElement);
        }
        LOG.logFinerExiting(methodName);
    }
    
    private String openDropdown(BrowserDriver pDriver, String pSelector) {
        final String methodName = "openDropdown";
        LOG.logFinerEntering(methodName, pSelector);
        pDriver.checkElementExists(pSelector);
        // The id is read and then clicked through an "id=" selector. The returned id is reused by
        // selectOrAddEntity.
        String selectId = pDriver.getElementAttribute(pSelector, "id");
        pDriver.clickElement("id=" + selectId);
        LOG.logFinerExiting(methodName, selectId);
        return selectId;
    }
    
    private void clickScopeApply(BrowserDriver pDriver) {
        final String methodName = "clickScopeApply";
        LOG.logFinerEntering(methodName);
        // Clicks the first button whose id contains ":cb1", not one scoped to a particular popup.
        pDriver.clickElement("//button[contains(@id,':cb1')]");
        LOG.logFinerExiting(methodName);
    }
    
    @Override
    public String getActionKey() {
        // The key that selects this action, matching the name used in the error message above.
        return "DO_CLOUD_SCOPE";
    }
}
