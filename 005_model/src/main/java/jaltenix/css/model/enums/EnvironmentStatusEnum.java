/*
 * Two constants, HEALTHY and UNHEALTHY, naming a pass-or-fail health state.
 */
package jaltenix.css.model.enums;

public enum EnvironmentStatusEnum
{
    HEALTHY,
    UNHEALTHY
}
