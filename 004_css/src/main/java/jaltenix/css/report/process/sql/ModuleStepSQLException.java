/*
 * Unchecked error whose message names the step code, the environment name and the reason.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;

/**
 * The SQL of a step could not be built for an environment, mostly because of its metadata.
 */
public class ModuleStepSQLException extends RuntimeException
{
    private static final long serialVersionUID = 2868361046917040112L;

    public ModuleStepSQLException(BaseModuleStep pStep, CSSEnvironment pEnvironment, String pMessage)
    {
        super(toMessage(pStep, pEnvironment, pMessage));
    }

    public ModuleStepSQLException(BaseModuleStep pStep, CSSEnvironment pEnvironment, Throwable pCause)
    {
        // Takes the reason from the cause's message, so the cause must not be null.
        super(toMessage(pStep, pEnvironment, pCause.getMessage()), pCause);
    }

    private static String toMessage(BaseModuleStep pStep, CSSEnvironment pEnvironment, String pMessage)
    {
        // A null step or environment prints as null, e.g. "Failed to build SQL for step null in
        // PROD: no tables".
        return String.format("Failed to build SQL for step %s in %s: %s",
                pStep != null ? pStep.getCode() : null, pEnvironment != null ? pEnvironment.getName() : null, pMessage);
    }
}
