package jaltenix.css.model.enums;

/**
 * What made a request: a user (MANUAL) or a schedule.
 */
public enum RequestTriggerTypeEnum
{
    MANUAL,
    SCHEDULE
}
