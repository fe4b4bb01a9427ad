package jaltenix.css.migration.exception;

import groovy.lang.Binding;

/**
 * A metadata Groovy script failed. The message names the script and the cause; binding values are
 * left out because they may hold secure values.
 */
public class MigrationGroovyException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MigrationGroovyException(String pScript, Binding pBinding, Throwable pCause) {
        super(String.format("Error evaluating script [%s]: %s", pScript, pCause != null ? pCause.getMessage() : null), pCause);
    }
}
