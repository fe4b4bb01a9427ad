package jaltenix.css.report.process.datafetching.checkexists;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;

/**
 * Gives the check for a condition by its type. "SQL" conditions ask the environment whether the
 * database object exists (cached there).
 */
public class CheckExistsFactory
{
    private CheckExistsFactory()
    {
    }

    public static ICheckExists get(CheckExistsCondition<?> pCondition, CSSEnvironment pEnvironment)
    {
        if (pCondition.getConfig() instanceof SQLCheckExistsConditionConfig sqlConfig)
        {
            return env -> env.checkConditionExists(sqlConfig);
        }
        throw new IllegalArgumentException(String.format("Unsupported check exists condition type %s for condition %s",
                pCondition.getType(), pCondition.getCode()));
    }
}
