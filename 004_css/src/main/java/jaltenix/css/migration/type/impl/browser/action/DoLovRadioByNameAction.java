/*
 * Runs the inherited DO_LOV flow unchanged, registered under its own action key.
 */
package jaltenix.css.migration.type.impl.browser.action;

public class DoLovRadioByNameAction extends DoLovAction {

    @Override
    public String getActionKey() {
        return "DO_LOV_RADIO_BY_NAME";
    }
}
