package jaltenix.core.dataaccess.exceptions;

/**
 * No row of the given type has the given key.
 */
public class FlexRowNotFoundException extends FlexAPIException
{
    private static final long serialVersionUID = 1L;

    public FlexRowNotFoundException(Object pKey, String pObjectType)
    {
        super("FDA-00001", pObjectType, pKey);
    }
}
