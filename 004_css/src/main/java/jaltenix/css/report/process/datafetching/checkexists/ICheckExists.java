package jaltenix.css.report.process.datafetching.checkexists;

import jaltenix.css.core.environment.CSSEnvironment;

/**
 * Decides whether a metadata check-exists condition holds in an environment.
 */
public interface ICheckExists
{
    boolean exists(CSSEnvironment pEnvironment);
}
