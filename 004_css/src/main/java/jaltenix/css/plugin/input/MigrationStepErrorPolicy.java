package jaltenix.css.plugin.input;

/**
 * When a migration plan stops running its remaining steps.
 */
public enum MigrationStepErrorPolicy {
    /** Never stop. */
    NONE,
    /** Stop once a step has errors. */
    STOP_ON_ERROR,
    /** Stop once a step has errors or warnings. */
    STOP_ON_WARNING
}
