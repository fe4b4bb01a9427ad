/*
 * Pairs an environment id with an EnvironmentStatusEnum value and a free-text message; each field
 * has a plain getter and setter and is null until set.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.EnvironmentStatusEnum;

public class EnvironmentStatusDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentId;
    private EnvironmentStatusEnum mStatus;
    /**
     * Free text kept beside the status; nothing in this class ties its content to a particular
     * status value.
     */
    private String mMessage;

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    public EnvironmentStatusEnum getStatus()
    {
        return mStatus;
    }

    public void setStatus(EnvironmentStatusEnum pStatus)
    {
        mStatus = pStatus;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String pMessage)
    {
        mMessage = pMessage;
    }
}
