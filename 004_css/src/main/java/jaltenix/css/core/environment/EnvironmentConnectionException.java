/*
 * Checked exception a data source throws from its count and fetch methods; its constructors mirror
 * Exception's, so a lower-level cause can be wrapped with or without a message.
 */
package jaltenix.css.core.environment;

/**
 * The source environment could not be reached (connection, login, pool).
 */
public class EnvironmentConnectionException extends Exception {
    private static final long serialVersionUID = 8245210387771524413L;

    public EnvironmentConnectionException(String pMessage) {
        super(pMessage);
    }

    public EnvironmentConnectionException(Throwable pCause) {
        super(pCause);
    }

    public EnvironmentConnectionException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
