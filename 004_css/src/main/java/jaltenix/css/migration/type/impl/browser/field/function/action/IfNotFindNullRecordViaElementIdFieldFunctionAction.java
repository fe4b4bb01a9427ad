/*
 * Negated counterpart of the element-id null-record condition, built on
 * FindNullRecordViaElementIdAction. Because invertResult returns true, the base turns a found
 * record into false and a missing one into true. The anonymous find action reports this
 * field-function key.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;
import jaltenix.css.migration.type.impl.browser.action.FindNullRecordViaElementIdAction;

public class IfNotFindNullRecordViaElementIdFieldFunctionAction extends AbstractIfFindRecordFieldFunctionAction {

    @Override
    protected AbstractFindRecordAction createFindRecordAction() {
        return new FindNullRecordViaElementIdAction() {
            @Override
            public String getActionKey() {
                return "IF_NOT_FIND_NULL_RECORD_VIA_ELEMENT_ID";
            }
        };
    }

    @Override
    protected boolean invertResult() {
        return true;
    }

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_NOT_FIND_NULL_RECORD_VIA_ELEMENT_ID";
    }
}
