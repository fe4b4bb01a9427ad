package oracle.ucp;

/**
 * Stand-in for Oracle's pool exception, thrown by the stand-in pool manager.
 */
public class UniversalConnectionPoolException extends Exception
{
    public UniversalConnectionPoolException(String pMessage)
    {
        super(pMessage);
    }
}
