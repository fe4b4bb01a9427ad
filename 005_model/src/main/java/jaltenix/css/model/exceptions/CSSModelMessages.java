/*
 * Defines the fixed message codes for the model layer as public string constants, each pairing a
 * symbolic name with a code of the form "CSSML-" plus five digits. The class holds nothing but
 * these constants, so it carries no state and needs no setup. Codes are grouped into numeric
 * blocks by subject: environments, properties, JSON and run settings, requests, executions, plans,
 * plugins, licensing, administration and migration, and access checks. Every code in the file is
 * distinct, so a code alone is enough to tell which constant produced it.
 */
package jaltenix.css.model.exceptions;

/**
 * Only public static final String fields are declared, so callers read the codes directly from the
 * class and never need an instance.
 */
public class CSSModelMessages {

    /**
     * Environment rules use the lowest block, codes 00001 to 00003.
     */
    public static final String EXC_ENVIRONMENT_APPLICATION_TYPE_CANNOT_BE_UPDATED = "CSSML-00001";
    public static final String EXC_ENVIRONMENT_DELETE_NOT_ALLOWED = "CSSML-00002";
    public static final String EXC_ENVIRONMENT_BROWSER_LOGIN_SCRIPT_INVALID = "CSSML-00003";

    /**
     * Environment property presence and credential type checks share the 00050 block.
     */
    public static final String EXC_ENVIRONMENT_PROPERTIES_ARE_REQUIRED = "CSSML-00050";
    public static final String EXC_INVALID_CREDENTIAL_TYPE_FOR_PROPERTY = "CSSML-00051";

    /**
     * Property value validation uses 00100 to 00104, from an unknown property code through a
     * failed custom validation.
     */
    public static final String EXC_INVALID_PROPERTY_CODE = "CSSML-00100";
    public static final String EXC_MISSING_REQUIRED_PROPERTY_KEY = "CSSML-00101";
    public static final String EXC_MISSING_REQUIRED_PROPERTY_VALUE = "CSSML-00102";
    public static final String EXC_PROPERTY_VALUE_INVALID_FOR_DATATYPE = "CSSML-00103";
    public static final String EXC_PROPERTY_VALUE_CUSTOM_VALIDATION_ERROR = "CSSML-00104";

    /**
     * JSON read and write failures and run settings rules share the 00150 block; no constant here
     * uses 00153, so the codes inside a block need not be contiguous.
     */
    public static final String EXC_ERROR_WHILE_WRITING_DATA_TO_JSON = "CSSML-00150";
    public static final String EXC_ERROR_WHILE_PARSING_JSON = "CSSML-00151";
    public static final String EXC_RUN_SETTINGS_OWNER_CANNOT_BE_UPDATED = "CSSML-00152";
    public static final String EXC_RUN_SETTINGS_INPUT_IS_REQUIRED = "CSSML-00154";
    public static final String UNAUTHORIZED_RUN_SETTINGS_UPDATE = "CSSML-00155";

    /**
     * Request rules take the 00200 block, up to 00214; 00205 is not assigned by any constant in
     * this class.
     */
    public static final String EXC_REQUEST_INPUTS_ARE_REQUIRED = "CSSML-00200";
    public static final String EXC_REQUEST_DATA_SOURCES_ARE_REQUIRED = "CSSML-00201";
    public static final String EXC_REQUEST_INPUT_CANNOT_BE_UPDATED_OR_DELETED = "CSSML-00202";
    public static final String EXC_REQUEST_DATA_SOURCE_CANNOT_BE_UPDATED_OR_DELETED = "CSSML-00203";
    public static final String EXC_REQUEST_DATA_SOURCE_IS_INACTIVE = "CSSML-00204";
    public static final String EXC_COMPARE_ENVIRONMENT_MUST_HAVE_TWO_OR_MORE_SOURCES = "CSSML-00206";
    public static final String EXC_ONLY_ONE_SOURCE_ENVIRONMENT_REQUIRED = "CSSML-00207";
    public static final String EXC_NAME_IS_REQUIRED = "CSSML-00208";
    public static final String EXC_ERROR_WHILE_PROCESSING_REQUEST_OPTION_JSON = "CSSML-00209";
    public static final String EXC_REQUEST_SCHEDULE_CANCEL_INVALID = "CSSML-00210";
    public static final String EXC_REQUEST_SCHEDULE_STARTDATE_AFTER_ENDDATE_INVALID = "CSSML-00211";
    public static final String EXC_REQUEST_RUN_TYPE_NOT_VALID_FOR_PROCESS = "CSSML-00212";
    public static final String EXC_REQUEST_ENVIRONMENT_APPLICATION_TYPE_MISMATCH = "CSSML-00213";
    public static final String EXC_REQUEST_RESUBMIT_NO_MATCHING_STEPS = "CSSML-00214";

    /**
     * Execution lookup has its own single code at 00250.
     */
    public static final String EXC_EXECUTION_NOT_FOUND_FOR_REQUEST_ID = "CSSML-00250";

    /**
     * Plan rules take the 00300 block.
     */
    public static final String EXC_RECURSIVE_PLAN_STEP_CANNOT_BE_MANAGED_IN_EXCEL = "CSSML-00300";
    public static final String EXC_PLAN_LANGUAGE_CANNOT_BE_UPDATED_WITH_PLAN_DATA_PRESENT = "CSSML-00301";

    /**
     * Plugin version, plugin zip and plugin metadata errors use the 01000 block, numbered 01001 to
     * 01012 with no gaps.
     */
    public static final String EXC_INVALID_ACTIVE_PLUGIN_VERSION = "CSSML-01001";
    public static final String EXC_FAILED_READING_PLUGIN_JSON_FROM_PLUGIN_ZIP = "CSSML-01002";
    public static final String EXC_PLUGIN_ZIP_READ_FAILED = "CSSML-01003";
    public static final String EXC_PLUGIN_VERSION___PLUGINVERSION___ALREADY_EXISTS = "CSSML-01004";
    public static final String EXC_CAN_NOT_WRITE_PLUGIN_ZIP = "CSSML-01005";
    public static final String EXC_NO_FILES_IN_PLUGIN_VERSION = "CSSML-01006";
    public static final String EXC_NO_PLUGIN_JSON_FOUND = "CSSML-01007";
    public static final String EXC_FAILED_READING_PLUGIN_FROM_PLUGIN_FOLDER = "CSSML-01008";
    public static final String EXC_PLUGIN_ZIP_EXTRACT_ERROR = "CSSML-01009";
    public static final String EXC_NO_PLUGIN_JSON_METADATA_ATTRIBUTE = "CSSML-01010";
    public static final String EXC_INVALID_PLUGIN_JSON_METADATA_ATTRIBUTE_VALUE = "CSSML-01011";
    public static final String EXC_INVALID_PLUGIN_OPERATION = "CSSML-01012";

    /**
     * Licensing uses the 10000 block; the numbers jump from 10002 to 10012 and skip 10014.
     */
    public static final String EXC_LICENSE_INVALID = "CSSML-10000";
    public static final String EXC_INVALID_LICENSE_KEY_FILE = "CSSML-10001";
    public static final String EXC_INVALID_LICENSE_KEY_FILE_JSON_ERROR = "CSSML-10002";
    public static final String EXC_LICENSE_INITIAL_REGISTRATION_DID_NOT_FIND_CSS_ADMINISTRATORS_GROUP = "CSSML-10012";
    public static final String EXC_USER_PRESENT_BUT_INITIAL_ATTEMPTED = "CSSML-10013";
    public static final String EXC_LICENSE_INITIAL_REGISTRATION_ALREADY_COMPLETED = "CSSML-10015";
    public static final String EXC_LICENSE_EXPIRED = "CSSML-10016";
    public static final String EXC_MODULE_NOT_LICENSED = "CSSML-10017";

    /**
     * Administration, file lookup, saved query and migration plan codes sit in the 32600 to 32803
     * range, split by the hundreds digit.
     */
    public static final String EXC_INVALID_ADMIN_OPERATION = "CSSML-32600";
    public static final String FILE_NOT_FOUND_UNABLE_TO_FIND_REQUESTED_FILE = "CSSML-32601";
    public static final String UNAUTHORIZED_SAVED_QUERY_UPDATE = "CSSML-32701";
    public static final String EXC_MIGRATION_PLAN_MISSING_STEP_DATA = "CSSML-32801";
    public static final String EXC_MIGRATION_FAIL_TO_READ_PLAN_FILE = "CSSML-32802";
    public static final String EXC_MISSING_MIGRATION_DATA = "CSSML-32803";

    /**
     * Access violations for reports, plans and read modules use the 98600 block.
     */
    public static final String EXC_REPORT_ACCESS_VIOLATION = "CSSML-98600";
    public static final String EXC_PLAN_ACCESS_VIOLATION = "CSSML-98601";
    public static final String EXC_READ_MODULE_ACCESS_VIOLATION = "CSSML-98602";

    /**
     * The wrapper code 99999 is the highest number in the class and lies outside every subject
     * block.
     */
    public static final String MESSAGE_WRAPPER_ERROR_CODE = "CSSML-99999";

}
