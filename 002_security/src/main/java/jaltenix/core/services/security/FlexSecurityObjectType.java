/*
 * Pairs a code and a display name, both fixed at construction. FlexAccessChecker sends the code,
 * which is also what toString returns, to the permission lookup and puts the name into its FSEC
 * violation messages.
 */
package jaltenix.core.services.security;

import java.io.Serializable;

/**
 * A kind of object that access checks name.
 */
public class FlexSecurityObjectType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mName;

    public FlexSecurityObjectType(String pCode, String pName, String pDescription)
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
