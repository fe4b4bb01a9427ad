/*
 * Pairs a string code with any Serializable value and checks neither.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class CSSCodeValue implements Serializable {

    private static final long serialVersionUID = -4545125249043425582L;

    protected String mCode;
    protected Serializable mValue;

    public CSSCodeValue(String pCode, Serializable pValue) {
        mCode = pCode;
        mValue = pValue;
    }

    public CSSCodeValue() {
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getValue() {
        return (T) mValue;
    }

    public void setValue(Serializable pValue) {
        mValue = pValue;
    }

    @Override
    public String toString() {
        return "CSSCodeValue{" +
                "mCode=" + mCode +
                ", mValue=" + mValue +
                "}";
    }
}
