package jaltenix.css.model.enums;

/**
 * Kinds of input a job or migration request carries, each described on its constant.
 */
public enum RequestInputEnum {

    /**
     *
     * Typically contains ignore flags.
     *
     */
    RUN_OPTIONS,

    /**
     *
     * Contains the entity objects for a job.
     *
     */
    RUN_ENTITIES,

    /**
     *
     * Contains "choose one" steps of a job.
     *
     */
    RUN_STEPS,

    /**
     *
     * Contains the migration objects to be migrated.
     *
     */
    MIGRATION_STEPS,

    /**
     *
     * Contains migration properties that are not governed by the destination entity definition,
     *  but instead by the type of migration, i.e. app to app, report, etc.
     *
     */
    MIGRATION_PROPERTIES,

    /**
     *
     * Contains the schedule for a job.
     *
     */
    SCHEDULE

}
