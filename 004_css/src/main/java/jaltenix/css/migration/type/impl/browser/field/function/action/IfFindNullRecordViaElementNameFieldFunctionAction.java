/*
 * Field-function condition that is true when FindNullRecordViaElementNameAction reports a record
 * found. The base class runs the search without inversion. This class supplies an anonymous
 * subclass whose action key is overridden to the field-function key.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;
import jaltenix.css.migration.type.impl.browser.action.FindNullRecordViaElementNameAction;

public class IfFindNullRecordViaElementNameFieldFunctionAction extends AbstractIfFindRecordFieldFunctionAction {

    @Override
    protected AbstractFindRecordAction createFindRecordAction() {
        return new FindNullRecordViaElementNameAction() {
            @Override
            public String getActionKey() {
                return "IF_FIND_NULL_RECORD_VIA_ELEMENT_NAME";
            }
        };
    }

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_FIND_NULL_RECORD_VIA_ELEMENT_NAME";
    }
}
