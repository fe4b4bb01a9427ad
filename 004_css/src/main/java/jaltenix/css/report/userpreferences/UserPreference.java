package jaltenix.css.report.userpreferences;

import jaltenix.css.core.metadata.pojo.BasePropertyDefinition;

/**
 * A setting a user keeps for the reports of an application, e.g. a colour of the output.
 */
public class UserPreference extends BasePropertyDefinition
{
    private static final long serialVersionUID = 6200338562187271095L;
}
