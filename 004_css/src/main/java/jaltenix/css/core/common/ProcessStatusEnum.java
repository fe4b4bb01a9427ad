package jaltenix.css.core.common;

/**
 * Outcome of a migrated record, migration object or step.
 */
public enum ProcessStatusEnum {
    SUCCESS,
    ERROR,
    SKIPPED
}
