/*
 * Carries one application owner as a data object; the no-argument constructor and the setter let
 * it be filled after creation, and toString shows only the owner, e.g. InternalUserTokenKey[CSS].
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

/**
 * Names the internal user's API token of one application.
 */
public class InternalUserTokenKeyDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set by the one-argument constructor or setApplicationOwner, in which case
     * toString prints InternalUserTokenKey[null].
     */
    private ApplicationOwnerEnum mApplicationOwner;

    public InternalUserTokenKeyDataObject()
    {
    }

    public InternalUserTokenKeyDataObject(ApplicationOwnerEnum pApplicationOwner)
    {
        mApplicationOwner = pApplicationOwner;
    }

    public ApplicationOwnerEnum getApplicationOwner()
    {
        return mApplicationOwner;
    }

    public void setApplicationOwner(ApplicationOwnerEnum pApplicationOwner)
    {
        mApplicationOwner = pApplicationOwner;
    }

    @Override
    public String toString()
    {
        return "InternalUserTokenKey[" + mApplicationOwner + "]";
    }
}
