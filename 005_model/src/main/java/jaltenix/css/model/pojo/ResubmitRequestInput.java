/*
 * Carries what resubmitting a request needs: the id of the request to run again, a name for the
 * new request, and a ResubmitRequestStepBehavior choosing which steps run again.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

public class ResubmitRequestInput extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mOriginalRequestId;
    private String mRequestName;
    /**
     * Null until set. ResubmitRequestStepBehavior.evaluate is an instance method, so a behavior
     * must be supplied before it can be called through this field.
     */
    private ResubmitRequestStepBehavior mResubmitStepBehavior;

    public Long getOriginalRequestId()
    {
        return mOriginalRequestId;
    }

    public void setOriginalRequestId(Long pOriginalRequestId)
    {
        mOriginalRequestId = pOriginalRequestId;
    }

    public String getRequestName()
    {
        return mRequestName;
    }

    public void setRequestName(String pRequestName)
    {
        mRequestName = pRequestName;
    }

    public ResubmitRequestStepBehavior getResubmitStepBehavior()
    {
        return mResubmitStepBehavior;
    }

    public void setResubmitStepBehavior(ResubmitRequestStepBehavior pResubmitStepBehavior)
    {
        mResubmitStepBehavior = pResubmitStepBehavior;
    }
}
