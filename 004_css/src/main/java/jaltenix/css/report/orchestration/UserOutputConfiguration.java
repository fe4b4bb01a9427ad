/*
 * Layers per-user color choices over the report's default styles by overriding the style getters
 * of OutputConfiguration. Each override looks up one fixed key in the preference map given to the
 * constructor. It then passes a supplier of the inherited style to one of two helpers:
 * record-origin and user-history styles go to getUserOrDefaultTextStyle, and label, heading and
 * highlight styles go to getUserOrDefaultBackgroundStyle. A helper that finds a non-empty String
 * under the key builds a style from a builder seeded with the inherited one and that color set;
 * otherwise it returns the inherited style. The map is read on every call, so each result reflects
 * the map's contents at that moment.
 */
package jaltenix.css.report.orchestration;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.TextStyle;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Supplier;

public class UserOutputConfiguration extends OutputConfiguration {

    /**
     * Keys looked up in the preference map; each string equals its constant's name, so the map
     * must use exactly these spellings for a preference to take effect.
     */
    private static final String SHOW_SEEDED_RECORD_FONT_COLOR                  = "SHOW_SEEDED_RECORD_FONT_COLOR";
    private static final String SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR          = "SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR";
    private static final String SHOW_SYSADMIN_RECORD_FONT_COLOR                = "SHOW_SYSADMIN_RECORD_FONT_COLOR";
    private static final String SHOW_AMENDED_SYSADMIN_RECORD_FONT_COLOR        = "SHOW_AMENDED_SYSADMIN_RECORD_FONT_COLOR";
    private static final String SHOW_ANONYMOUS_RECORD_FONT_COLOR               = "SHOW_ANONYMOUS_RECORD_FONT_COLOR";
    private static final String SHOW_AMENDED_ANONYMOUS_RECORD_FONT_COLOR       = "SHOW_AMENDED_ANONYMOUS_RECORD_FONT_COLOR";
    private static final String USER_NOT_APPLICABLE_RECORD_FONT_COLOR          = "USER_NOT_APPLICABLE_RECORD_FONT_COLOR";
    private static final String USER_NOT_RECORDED_RECORD_FONT_COLOR            = "USER_NOT_RECORDED_RECORD_FONT_COLOR";
    private static final String USER_NOT_FOUND_RECORD_FONT_COLOR               = "USER_NOT_FOUND_RECORD_FONT_COLOR";
    private static final String FIELD_LABEL_BACKGROUND_COLOR                   = "FIELD_LABEL_BACKGROUND_COLOR";
    private static final String ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR         = "ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR";
    private static final String FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR         = "FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR";
    private static final String INFORMATION_ONLY_BACKGROUND_COLOR              = "INFORMATION_ONLY_BACKGROUND_COLOR";
    private static final String INACTIVE_RECORD_BACKGROUND_COLOR               = "INACTIVE_RECORD_BACKGROUND_COLOR";
    private static final String DIFFERENCE_FOUND_BACKGROUND_COLOR              = "DIFFERENCE_FOUND_BACKGROUND_COLOR";
    private static final String WHITESPACE_DIFFERENCE_BACKGROUND_COLOR         = "WHITESPACE_DIFFERENCE_BACKGROUND_COLOR";
    private static final String TRANSFORMATION_RECORD_IN_SOURCE_ONLY_BACKGROUND_COLOR = "TRANSFORMATION_RECORD_IN_SOURCE_ONLY_BACKGROUND_COLOR";
    private static final String MISSING_TRANSLATION_BACKGROUND_COLOR           = "MISSING_TRANSLATION_BACKGROUND_COLOR";

    /**
     * Held by reference and not modified here; because every getter reads it afresh, entries added
     * or changed after construction affect later calls. Values are Serializable, but only
     * non-empty String values are used as colors.
     */
    private final Map<String,Serializable> mUserPreferences;

    /**
     * The map must be non-null, since every overridden getter calls get on it and would otherwise
     * throw a NullPointerException.
     */
    public UserOutputConfiguration(Map<String, Serializable> pUserPreferences) {
        mUserPreferences = pUserPreferences;
    }

    @Override
    public TextStyle getSeededTextStyle() {
        // The supplier must call super rather than this: calling the overridden getter would
        // re-enter this method and recurse until the stack overflows. A style set through the
        // inherited setter still serves as the fallback, because the inherited getter returns it.
        return getUserOrDefaultTextStyle(SHOW_SEEDED_RECORD_FONT_COLOR, () -> super.getSeededTextStyle());
    }

    @Override
    public TextStyle getAmendedSeededTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_AMENDED_SEEDED_RECORD_FONT_COLOR, () -> super.getAmendedSeededTextStyle());
    }

    @Override
    public TextStyle getSysadminTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_SYSADMIN_RECORD_FONT_COLOR, () -> super.getSysadminTextStyle());
    }

    @Override
    public TextStyle getAmendedSysadminTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_AMENDED_SYSADMIN_RECORD_FONT_COLOR, () -> super.getAmendedSysadminTextStyle());
    }

    @Override
    public TextStyle getAnonymousTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_ANONYMOUS_RECORD_FONT_COLOR, () -> super.getAnonymousTextStyle());
    }

    @Override
    public TextStyle getAmendedAnonymousTextStyle() {
        return getUserOrDefaultTextStyle(SHOW_AMENDED_ANONYMOUS_RECORD_FONT_COLOR, () -> super.getAmendedAnonymousTextStyle());
    }

    @Override
    public TextStyle getUserHistoryNotApplicableTextStyle() {
        return getUserOrDefaultTextStyle(USER_NOT_APPLICABLE_RECORD_FONT_COLOR, () -> super.getUserHistoryNotApplicableTextStyle());
    }

    @Override
    public TextStyle getUserHistoryNotRecordedTextStyle() {
        return getUserOrDefaultTextStyle(USER_NOT_RECORDED_RECORD_FONT_COLOR, () -> super.getUserHistoryNotRecordedTextStyle());
    }

    @Override
    public TextStyle getDataKeyStyle() {
        // Data keys, section headings and data labels all read FIELD_LABEL_BACKGROUND_COLOR, so
        // one preference recolors all three, each built from its own default style.
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataKeyStyle());
    }

    @Override
    public TextStyle getDataSectionHeadingStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataSectionHeadingStyle());
    }

    @Override
    public TextStyle getDataLabelStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_LABEL_BACKGROUND_COLOR, () -> super.getDataLabelStyle());
    }

    @Override
    public TextStyle getAlternateDataLabelStyle() {
        return getUserOrDefaultBackgroundStyle(ALTERNATE_FIELD_LABEL_BACKGROUND_COLOR, () -> super.getAlternateDataLabelStyle());
    }

    @Override
    public TextStyle getFieldNotImplementedStyle() {
        return getUserOrDefaultBackgroundStyle(FIELD_NOT_IMPLEMENTED_BACKGROUND_COLOR, () -> super.getFieldNotImplementedStyle());
    }

    @Override
    public TextStyle getInactiveTextStyle() {
        return getUserOrDefaultBackgroundStyle(INACTIVE_RECORD_BACKGROUND_COLOR, () -> super.getInactiveTextStyle());
    }

    @Override
    public TextStyle getDifferenceFoundStyle() {
        return getUserOrDefaultBackgroundStyle(DIFFERENCE_FOUND_BACKGROUND_COLOR, () -> super.getDifferenceFoundStyle());
    }

    @Override
    public TextStyle getWhitespaceDifferenceStyle() {
        return getUserOrDefaultBackgroundStyle(WHITESPACE_DIFFERENCE_BACKGROUND_COLOR, () -> super.getWhitespaceDifferenceStyle());
    }

    /**
     * For example, DIFFERENCE_FOUND_BACKGROUND_COLOR mapped to "#123456" yields a style built from
     * the difference-found default with background "#123456". Mapped to "" or to a non-String
     * value, it yields the default itself.
     */
    private TextStyle getUserOrDefaultBackgroundStyle(final String pPreferenceKey,
                                                      final Supplier<TextStyle> pDefaultSupplier)
    {
        Serializable preferenceValue = mUserPreferences.get(pPreferenceKey);
        // The pattern match rejects a missing key (null) and any non-String value, and the
        // emptiness check sends an empty string to the fallback too; the color text is passed on
        // as stored, with no format check here.
        if (preferenceValue instanceof String colorString && !colorString.isEmpty())
            return TextStyle.from(pDefaultSupplier.get())
                            .withBackgroundColor(colorString)
                            .build();

        // The supplier is invoked on one path only, so it runs exactly once per call.
        return pDefaultSupplier.get();
    }

    /**
     * Same flow as the background helper, except that the preference sets the text color instead
     * of the background.
     */
    private TextStyle getUserOrDefaultTextStyle(final String pPreferenceKey,
                                                final Supplier<TextStyle> pDefaultSupplier)
    {
        Serializable preferenceValue = mUserPreferences.get(pPreferenceKey);
        if (preferenceValue instanceof String colorString && !colorString.isEmpty())
            return TextStyle.from(pDefaultSupplier.get())
                            .withTextColor(colorString)
                            .build();

        return pDefaultSupplier.get();
    }
}
