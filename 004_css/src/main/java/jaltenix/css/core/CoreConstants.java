/*
 * Holds shared constants: audit field codes, sentinel numbers and display texts for unrecorded or
 * inapplicable audit timestamps, a deletion-mark field code, request and plugin context keys, and
 * migration scope names.
 */
package jaltenix.css.core;

import java.util.List;

public class CoreConstants {
    /**
     * These two are not final, so any code can reassign them at runtime. Every later reader sees
     * the new value.
     */
    public static String VERSION = "10.0.0.0";
    public static String PLUGIN_VERSION = "1.0.0.0";

    public static final String CREATED_BY_FIELD_CODE = "CREATED_BY";
    public static final String CREATED_ON_FIELD_CODE = "CREATED_ON";
    public static final String LAST_UPDATED_BY_FIELD_CODE = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON_FIELD_CODE = "LAST_UPDATED_ON";

    public static final Long NOT_RECORDED_LONG_VALUE = 0L;
    public static final String NOT_RECORDED_APPLICABLE_TIMESTAMP_STRING = "01-JAN-1970 00:00";
    /**
     * Lists only the two timestamp-style audit codes, the "on" fields. The "by" fields are left
     * out.
     */
    public static final List<String> NOT_RECORDED_APPLICABLE_FIELD_CODES = List.of(LAST_UPDATED_ON_FIELD_CODE, CREATED_ON_FIELD_CODE);
    public static final Long NOT_APPLICABLE_LONG_VALUE = 1L;
    /**
     * Groups the sentinel numbers -1, 0 and 1, so one contains call can reject any of them.
     * List.of makes the list immutable, and contains(null) on it throws NullPointerException
     * instead of returning false.
     */
    public static final List<Long> INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES = List.of(-1L, NOT_RECORDED_LONG_VALUE, NOT_APPLICABLE_LONG_VALUE);
    public static final String NOT_RECORDED_DISPLAY_VALUE = "NOT RECORDED";
    public static final String NOT_APPLICABLE_DISPLAY_VALUE = "NOT APPLICABLE";
    /**
     * The display-text counterpart of the sentinel list above. It holds the same two named
     * sentinels, but no text for -1.
     */
    public static final List<String> INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_DISPLAY_VALUES = List.of(NOT_APPLICABLE_DISPLAY_VALUE, NOT_RECORDED_DISPLAY_VALUE);

    public static final String RECORD_MARK_FOR_DELETION_FIELD_CODE = "CSS_MARK_FOR_DELETION";

    public static final String REQUEST_OUTPUT_STEP_STATUS_CODE = "STEP_STATUS";
    public static final String CSS_PLUGIN_CONTEXT_NAME = "jaltenix.css.plugin";
    public static final String CONTEXT_NAME_KEY = "contextName";

    public static final String SCOPE_MIGRATION = "MIGRATION";
    public static final String SCOPE_MIGRATION_STEP = "MIGRATION_STEP";
}
