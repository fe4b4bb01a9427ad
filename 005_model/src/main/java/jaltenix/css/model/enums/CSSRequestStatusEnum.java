package jaltenix.css.model.enums;

/**
 * Status of a request: READY requests are picked up by the submit worker, SCHEDULED ones wait
 * for their schedule run time.
 */
public enum CSSRequestStatusEnum
{
    SCHEDULED,
    READY,
    RUNNING,
    COMPLETED,
    FAILED
}
