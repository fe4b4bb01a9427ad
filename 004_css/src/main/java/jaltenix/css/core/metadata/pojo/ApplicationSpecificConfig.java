package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Names an application specific process that works out a field's select SQL, with its parameters.
 */
public class ApplicationSpecificConfig implements Serializable {
    private static final long serialVersionUID = 2898454693900190454L;

    private String mType;
    private List<CSSCodeValue> mParameters;

    public String getType() {
        return mType;
    }

    public void setType(String pType) {
        mType = pType;
    }

    public List<CSSCodeValue> getParameters() {
        return mParameters;
    }

    public void setParameters(List<CSSCodeValue> pParameters) {
        mParameters = pParameters;
    }

}
