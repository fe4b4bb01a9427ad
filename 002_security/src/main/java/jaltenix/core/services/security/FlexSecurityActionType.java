package jaltenix.core.services.security;

import java.io.Serializable;

/**
 * An action a permission grants on a security object type; the code is FF.FLX_PERMISSION.ACTION_TYPE.
 */
public class FlexSecurityActionType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mName;

    public FlexSecurityActionType(String pCode, String pName)
    {
        mCode = pCode;
        mName = pName;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public String toString()
    {
        return mCode;
    }
}
