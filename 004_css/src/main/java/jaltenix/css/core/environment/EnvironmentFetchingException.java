package jaltenix.css.core.environment;

/**
 * Data could not be fetched from the source environment (SQL, mapping, missing rows).
 */
public class EnvironmentFetchingException extends Exception {
    private static final long serialVersionUID = 6120346780042958961L;

    public EnvironmentFetchingException(String pMessage) {
        super(pMessage);
    }

    public EnvironmentFetchingException(Throwable pCause) {
        super(pCause);
    }

    public EnvironmentFetchingException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
