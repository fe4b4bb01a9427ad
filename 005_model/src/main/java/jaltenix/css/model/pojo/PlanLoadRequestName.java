package jaltenix.css.model.pojo;

/**
 * The name of the request that loads a plan step's data.
 */
public class PlanLoadRequestName
{
    private static final String PREFIX = "Plan Load";

    private final String mModuleCode;
    private final String mStepCode;

    public PlanLoadRequestName(String pModuleCode, String pStepCode)
    {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
    }

    public String getRequestName()
    {
        return String.format("%s %s-%s", PREFIX, mModuleCode, mStepCode);
    }
}
