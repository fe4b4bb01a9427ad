package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * A condition that, when it holds, sets the property to the given value.
 */
public class CSSTargetConditionSetValue extends CSSTargetCondition {
    private static final long serialVersionUID = 4011496945935016297L;

    private Serializable mValue;

    public Serializable getValue() {
        return mValue;
    }

    public void setValue(Serializable pValue) {
        mValue = pValue;
    }

}
