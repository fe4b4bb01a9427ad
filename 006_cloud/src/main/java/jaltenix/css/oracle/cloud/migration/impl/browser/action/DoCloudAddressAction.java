/*
 * Fills an address form from a multi-line value in which each "Prompt: value" line names a field
 * label and its new value. run resolves the text, and doAddress splits it into lines and parses
 * each one. setAddressField finds the input beside the label, skips it if it already matches, and
 * clears it. It then writes the value in the way the field type needs and reads it back to confirm
 * the write.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.cloud.migration.impl.browser.CloudBrowserFieldHelper;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class DoCloudAddressAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoCloudAddressAction.class.getName());
    
    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        // The value comes only from the runner's resolution of the context, so pElement and
        // pActionDetailValue play no part here.
        String address = pRunner.resolveActionValue(pCtx);
        doAddress(pDriver, address);
    }
    
    private void doAddress(BrowserDriver pDriver, String pAddress) {
        final String methodName = "doAddress";
        LOG.logFinerEntering(methodName, pAddress);
        
        // A null or empty address returns without touching the page or throwing.
        if (FlexCommonUtils.isEmpty(pAddress)) {
            return;
        }
        
        // Splits on LF or CRLF, so "Street: 1 Main\r\nCity: Oslo" gives two lines.
        String[] addresslines = pAddress.split("\\r?\\n");
        for (String addressLine: addresslines) {
            if (FlexCommonUtils.isEmpty(addressLine)) {
                continue;
            }
            int idx = addressLine.indexOf(":");
            if (idx > 0) {
                String prompt = addressLine.substring(0, idx).trim();
                String value = addressLine.substring(idx + 1).trim();
                setAddressField(pDriver, prompt, value);
            }
        }
        LOG.logFinerExiting(methodName);
    }
    
    private void setAddressField(BrowserDriver pDriver, String pAddressPrompt, String pValue) {
        final String methodName = "setAddressField";
        LOG.logFinerEntering(methodName, pAddressPrompt, pValue);
        
        // The prompt must equal the label text exactly after trimming. The input is taken from a
        // table cell that follows the label's enclosing cell.
        String addressFieldConditon = "//label[text()='" + pAddressPrompt + "']/ancestor::td[1]/following-sibling::td//input";
        pDriver.waitElementExists(addressFieldConditon);
        
        // The id is read once so that the later reads and the clear all target that single input
        // by id.
        String fieldId = pDriver.getElementAttribute(addressFieldConditon, "id");
        String inputSelector = "//input[@id='" + fieldId + "']";
        
        // Skip the field if it already holds the value
        String currentValue = pDriver.getElementValue(inputSelector);
        // Both sides are trimmed before comparing, so differences only in surrounding whitespace
        // count as a match.
        if (FlexCommonUtils.areEqual(
                currentValue == null ? null : currentValue.trim(),
                pValue == null ? null : pValue.trim())) {
            LOG.logFine(methodName, "Value already matches, skipping");
            return;
        }
        
        // The field is cleared before its type is detected, so LOV, combo box and checkbox fields
        // are cleared as well.
        pDriver.clearElement(inputSelector);
        
        // Strips "::content" to get the root id the helper works from, e.g. "pt1:addr1::content"
        // becomes "pt1:addr1".
        String root = fieldId.replace("::content", "");
        String type = CloudBrowserFieldHelper.determineFieldType(pDriver, root);
        
        switch (type) {
            
            case "TEXT":
                // TEXT fields are written through the label-based XPath rather than the id
                // selector.
                pDriver.setElementValue(addressFieldConditon, pValue, false);
                break;
            
            case "LOV":
                CloudBrowserFieldHelper.setLovField(pDriver, root, pValue);
                break;
            
            case "COMBOBOX":
                CloudBrowserFieldHelper.setComboBox(pDriver, root, pValue);
                break;
            
            case "CHECKBOX":
                CloudBrowserFieldHelper.setCheckbox(pDriver, root, pValue);
                break;
            
            // For any other type nothing is written, so the check below throws unless the cleared
            // field already equals the expected value.
            default:
                break;
        }
        
        // The value is read back after every write, and a mismatch throws a MigrationException
        // naming the prompt, the expected value and the actual value.
        String newValue = pDriver.getElementValue(inputSelector);
        if (FlexCommonUtils.areNotEqual(
                newValue == null ? null : newValue.trim(),
                pValue == null ? null : pValue.trim())) {
            throw new MigrationException("Address field [" + pAddressPrompt + "] mismatch. Expected=[" + pValue + "] Actual=[" + newValue + "]");
        }
        
        LOG.logFinerExiting(methodName);
    }
    
    
    @Override
    public String getActionKey() {
        return "DO_CLOUD_ADDRESS";
    }
}
