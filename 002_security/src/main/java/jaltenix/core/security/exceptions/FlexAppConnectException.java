/*
 * Signals that another application in the server registry could not be reached, carrying that
 * application's owner.
 */
package jaltenix.core.security.exceptions;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

/**
 * Another application of the server registry cannot be reached.
 */
public class FlexAppConnectException extends FlexAPIException
{
    private static final long serialVersionUID = 1L;

    public FlexAppConnectException(ApplicationOwnerEnum pApplicationOwner, String pMessage)
    {
        // Every instance uses the code FSEC-41201 together with the owner and message.
        super("FSEC-41201", pApplicationOwner, pMessage);
    }
}
