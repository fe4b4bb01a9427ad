package jaltenix.css.model.security;

import java.io.Serializable;

/**
 * One action of an object type's global permissions: code, display name, description and
 * whether single objects may override it.
 */
public class ActionSecurityPolicy implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mActionType;
    private final boolean mOverridable;

    public ActionSecurityPolicy(String pActionType, String pDisplayName, String pDescription)
    {
        this(pActionType, pDisplayName, pDescription, false);
    }

    public ActionSecurityPolicy(String pActionType, String pDisplayName, String pDescription, boolean pOverridable)
    {
        mActionType = pActionType;
        mOverridable = pOverridable;
    }

    public String getActionType()
    {
        return mActionType;
    }

    public boolean isOverridable()
    {
        return mOverridable;
    }
}
