package jaltenix.css.core.metadata.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A child step of a step definition. Its rows join to the parent's rows through parameters (one
 * list per step SQL block), or to rows of the same step through recursive parameters (a tree).
 */
public class SubBaseModuleStep extends BaseModuleStep {
    private static final long serialVersionUID = -1870390251839125457L;

    private List<List<SubBaseModuleStepParameter>> mParameters = new ArrayList<>();
    private List<SubBaseModuleStepParameter> mRecursiveParameters;

    public List<List<SubBaseModuleStepParameter>> getParameters() {
        return mParameters;
    }

    public void setParameters(List<List<SubBaseModuleStepParameter>> pParameters) {
        mParameters = pParameters;
    }

    public List<SubBaseModuleStepParameter> getRecursiveParameters() {
        return mRecursiveParameters;
    }

    public void setRecursiveParameters(List<SubBaseModuleStepParameter> pRecursiveParameters) {
        mRecursiveParameters = pRecursiveParameters;
    }
}
