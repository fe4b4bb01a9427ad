package jaltenix.css.model.security;

import java.io.Serializable;
import java.util.List;

/**
 * The global permission actions of one object type.
 */
public class ObjectSecurityPolicy implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final CSSSecurityObjectType mObjectType;
    private final List<ActionSecurityPolicy> mActions;

    public ObjectSecurityPolicy(CSSSecurityObjectType pObjectType, List<ActionSecurityPolicy> pActions)
    {
        mObjectType = pObjectType;
        mActions = pActions;
    }

    /**
     * The object type's name, as FF.FLX_PERMISSION.OBJECT_TYPE holds it.
     */
    public String getObjectType()
    {
        return mObjectType.name();
    }

    public List<ActionSecurityPolicy> getActions()
    {
        return mActions;
    }
}
