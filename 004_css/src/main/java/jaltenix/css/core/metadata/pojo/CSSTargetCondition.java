/*
 * Serializable holder of a condition on another property: the target property, the kind of test,
 * the values to compare with and whether the result is inverted. It only stores these, and no
 * evaluation is done here. CSSTargetConditionSetValue extends it with a value to assign.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.css.report.process.input.enums.CSSConditionType;
import java.io.Serializable;
import java.util.List;

/**
 * A condition on the value of another property (the target), for example to hide or disable a property.
 */
public class CSSTargetCondition implements Serializable {
    private static final long serialVersionUID = 1399480170561035685L;

    private String mTarget;
    private CSSConditionType mType;
    /**
     * Values are typed as Serializable, so one condition can mix value types and still serialize.
     */
    private List<Serializable> mValues;
    /**
     * Defaults to false, so a condition is taken as written unless negation is set.
     */
    private boolean mNegate;

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String pTarget) {
        mTarget = pTarget;
    }

    public CSSConditionType getType() {
        return mType;
    }

    public void setType(CSSConditionType pType) {
        mType = pType;
    }

    public List<Serializable> getValues() {
        return mValues;
    }

    public void setValues(List<Serializable> pValues) {
        mValues = pValues;
    }

    public boolean isNegate() {
        return mNegate;
    }

    public void setNegate(boolean pNegate) {
        mNegate = pNegate;
    }

}
