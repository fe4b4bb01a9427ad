/*
 * Names a procedure and lists its parameters as code and value pairs; both stay null until set,
 * and nothing here checks that they match.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class EntityContext implements Serializable {

    private static final long serialVersionUID = 3364772535132308371L;

    private String mProcedure;
    private List<CSSCodeValue> mParameters;

    public String getProcedure() {
        return mProcedure;
    }

    public void setProcedure(String pProcedure) {
        mProcedure = pProcedure;
    }

    public List<CSSCodeValue> getParameters() {
        return mParameters;
    }

    public void setParameters(List<CSSCodeValue> pParameters) {
        mParameters = pParameters;
    }
}
