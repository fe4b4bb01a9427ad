package jaltenix.css.model.pojo;

import org.json.JSONObject;

/**
 * Which migration steps a resubmitted request runs again, judged by each step's result in the
 * original request's STEP_STATUS output.
 */
public enum ResubmitRequestStepBehavior
{
    ALL("All steps"),
    NOT_SUCCESSFUL("Steps that did not succeed"),
    FAILED("Failed steps");

    private final String mDisplayName;

    ResubmitRequestStepBehavior(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    /**
     * True when the step whose result is pStepResult is to run again.
     */
    public boolean evaluate(JSONObject pStepResult)
    {
        String status = pStepResult.optString("status");
        switch (this)
        {
            case NOT_SUCCESSFUL:
                return !"SUCCESS".equals(status);
            case FAILED:
                return "ERROR".equals(status);
            default:
                return true;
        }
    }
}
