/*
 * Static helpers that set values on form fields of the cloud web UI through a BrowserDriver, given
 * a field's id root. determineFieldType probes the page to classify a field. Its LOV, COMBOBOX and
 * CHECKBOX results match setLovField, setComboBox and setCheckbox; SELECT and TEXT have no setter
 * here. Each setter drives clicks and waits, then verifies or waits for the result, and
 * toXPathLiteral quotes user values for use inside XPath expressions.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public final class CloudBrowserFieldHelper {

    private static final FlexLogger LOG = FlexLogger.getLogger(CloudBrowserFieldHelper.class.getName());

    private CloudBrowserFieldHelper() { }

    //Populates values for interactive fields on browser migration

    public static String determineFieldType(final BrowserDriver pDriver, final String pRoot){
        // The checks run in order and the first match wins, so a field with both a select and an
        // LOV icon is reported as SELECT. A field that matches nothing is treated as TEXT.
        if(pDriver.elementExists(String.format("//select[contains(@id,'%s')]",pRoot))){
            return "SELECT";
        }
        if(pDriver.elementExists(String.format("id=%s::lovIconId",pRoot))){
            return "LOV";
        }
        if(pDriver.elementExists(String.format("id=%s::drop",pRoot))){
            return "COMBOBOX";
        }
        // This uses contains, so any id that includes root::Label qualifies, such as the
        // root::Label1 that setCheckbox relies on.
        if(pDriver.elementExists(String.format("//*[contains(@id,'%s::Label')]",pRoot))){
            return "CHECKBOX";
        }
        return "TEXT";
    }

    public static void setLovField(final BrowserDriver pDriver, final String pRoot, final String pValue){
        final String methodName = "setLovField";
        LOG.logFinerEntering(methodName,pRoot,pValue);

        // The steps run in this order: open the LOV, switch to its search popup, type the value,
        // search, pick the result row, press OK and wait for the popup to close.
        pDriver.clickElement(String.format("id=%s::lovIconId",pRoot));
        final String searchPopup = String.format("//a[@id='%s::dropdownPopup::popupsearch']",pRoot);
        pDriver.waitElementExists(searchPopup);
        pDriver.clickElement(searchPopup);
        final String searchInput = String.format("//input[@id='%s::_afrLovInternalQueryId:value00::content']",pRoot);
        pDriver.waitElementExists(searchInput);
        pDriver.setElementValue(searchInput,pValue,false);
        pDriver.clickElement(String.format("//button[@id='%s::_afrLovInternalQueryId::search']",pRoot));

        //select from the results table (NOTE, this expects only one value to be selected and will not work with multi value)
        final String result = String.format("//div[@id='%slovPopupId::popup-container']//span[contains(text(),%s)]/parent::td",pRoot,toXPathLiteral(pValue));
        pDriver.waitElementExists(result);
        pDriver.clickElement(result);

        //ok button to close the dialog
        pDriver.clickElement(String.format("//button[@id='%s::lovDialogId::ok']",pRoot));
        // The method returns only after every LOV popup container has gone from the page.
        pDriver.waitElementNotExists("//div[contains(@id,'lovPopupId::popup-container')]");

        LOG.logFinerExiting(methodName);
    }

    public static void setComboBox(final BrowserDriver pDriver, final String pRoot, final String pValue){
        final String methodName = "setComboBox";
        LOG.logFinerEntering(methodName,pRoot,pValue);

        //Open drop down values
        pDriver.clickElement(String.format("id=%s::drop",pRoot));
        final String listContainer = String.format("//ul[@id='%s::pop']/parent::td",pRoot);
        pDriver.waitElementExists(listContainer);

        //Find the value and click it (exact match after trimming whitespace)
        final String optionXpath = String.format("//ul[@id='%s::pop']/parent::td//li[normalize-space(text())=%s]",pRoot,toXPathLiteral(pValue));
        pDriver.waitElementExists(optionXpath);
        pDriver.clickElement(optionXpath);

        //Wait for the selection to be registered
        final String inputSelector = String.format("id=%s::content",pRoot);
        pDriver.waitElementExists(inputSelector);
        String actual = pDriver.getElementAttribute(inputSelector,"title");
        // Both sides are trimmed and null stays null, so Expected=[ A ] matches a title of A. A
        // missing title against a non-null value throws.
        if(FlexCommonUtils.areNotEqual(actual == null ? null : actual.trim(), pValue == null ? null : pValue.trim())){
            //Fail if the selected value was not applied
            throw new MigrationException("Combobox value mismatch. Expected=["+pValue+"] Actual=["+actual+"]");
        }

        LOG.logFinerExiting(methodName);
    }

    public static void setCheckbox(BrowserDriver pDriver, String pRoot, String pValue) {
        final String methodName = "setCheckbox";
        LOG.logFinerEntering(methodName,pRoot,pValue);

        //Checkbox Label
        //id="__bv_AssignorDetailsPanel_L_pt0_r1:0:pt0:_FOr4:0:_FOSritemNode_PER_PERSON_NAMES_AssignorDetailsPanel_PeopleName:0:MAu2:1:pt0:soc:0:sbdt::Label1"
        final String checkboxXpath = String.format("//*[contains(@id,'%s::Label1')]/preceding-sibling::input", pRoot);
        pDriver.waitElementExists(checkboxXpath);

        // The current state is read from the checked attribute on the input.
        final boolean isChecked = pDriver.elementExists(checkboxXpath+"[@checked]");
        // The value counts as checked when, after trimming, it starts with Y in any case. yes and
        // " Y" are true; N, the empty string and null are false.
        final boolean shouldBeChecked = pValue != null && pValue.trim().toUpperCase().startsWith("Y");
        // This is the exclusive-or of the current and wanted states. The label is clicked only
        // when they differ, so a box already in the right state is left alone.
        final boolean shouldClick = (isChecked && !shouldBeChecked) || (!isChecked && shouldBeChecked);

        if (shouldClick) {
            final String labelXpath = String.format("//*[contains(@id,'%s::Label1')]", pRoot);
            pDriver.clickElement(labelXpath);
        }

        LOG.logFinerExiting(methodName);
    }

    //Quotes a value as an XPath string literal, using concat() when it holds both quote kinds
    private static String toXPathLiteral(final String pValue){
        // Null becomes the text null, quoted as 'null'.
        final String value = String.valueOf(pValue);
        if(!value.contains("'")){
            return "'" + value + "'";
        }
        if(!value.contains("\"")){
            return "\"" + value + "\"";
        }
        // Each single quote ends the literal and is re-inserted as "'", so a'b"c becomes
        // concat('a',"'",'b"c').
        return "concat('" + value.replace("'", "',\"'\",'") + "')";
    }

}
