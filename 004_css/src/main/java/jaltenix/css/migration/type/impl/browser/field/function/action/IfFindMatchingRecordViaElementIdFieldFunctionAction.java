/*
 * Field-function condition that is true when FindMatchingRecordViaElementIdAction finds a record.
 * The inherited matches runs the search. This class supplies an anonymous subclass of that action
 * whose action key is overridden to the field-function key.
 */
package jaltenix.css.migration.type.impl.browser.field.function.action;

import jaltenix.css.migration.type.impl.browser.AbstractFindRecordAction;
import jaltenix.css.migration.type.impl.browser.action.FindMatchingRecordViaElementIdAction;

public class IfFindMatchingRecordViaElementIdFieldFunctionAction extends AbstractIfFindRecordFieldFunctionAction {

    @Override
    protected AbstractFindRecordAction createFindRecordAction() {
        return new FindMatchingRecordViaElementIdAction() {
            @Override
            public String getActionKey() {
                return "IF_FIND_MATCHING_RECORD_VIA_ELEMENT_ID";
            }
        };
    }

    @Override
    public String getFieldFunctionActionKey() {
        return "IF_FIND_MATCHING_RECORD_VIA_ELEMENT_ID";
    }
}
