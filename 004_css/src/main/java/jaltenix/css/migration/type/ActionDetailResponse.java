package jaltenix.css.migration.type;

/**
 * What processing an action detail produced: optionally a value for the detail's variable. A value
 * set to null still counts as set.
 */
public class ActionDetailResponse {

    private String mVariableValue;
    private boolean mVariableValueSet;

    public void setVariableValue(String pVariableValue) {
        mVariableValue = pVariableValue;
        mVariableValueSet = true;
    }

    public String getVariableValue() {
        return mVariableValue;
    }

    public boolean isVariableValueSet() {
        return mVariableValueSet;
    }
}
