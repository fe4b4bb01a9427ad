/*
 * Holds the settings read while generating a report document. These are named TextStyle values for
 * the title, headings, data keys, labels and values, text colors for record-origin and
 * user-history states, and backgrounds for inactive records, differences and information-only
 * cells. Alongside them sit layout flags, date formats, a timezone id, a size limit and a title.
 * Every style is built at field initialization with a builder and its own key, and each can be
 * replaced through its setter. Getters return the stored objects directly, and a subclass can
 * override them to derive a style from these defaults, as UserOutputConfiguration does through the
 * inherited getters. Setters store values as given; the timezone setter alone filters its input.
 */
package jaltenix.css.report.output;

import jaltenix.css.report.output.document.input.style.TextStyle;

import java.time.format.DateTimeFormatter;

import static jaltenix.css.report.output.document.input.style.ElementStyle.ElementAlignment.CENTER;
import static jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize.LG;
import static jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize.MD;
import static jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize.SM;
import static jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize.XL;
import static jaltenix.css.report.output.document.input.style.TextStyle.TextFontSize.XL2;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

/**
 * No field is static, so each new instance gets its own set of default styles from the field
 * initializers.
 */
public class OutputConfiguration {
    /**
     * Text styles used during document generation.
     */
    private TextStyle mDocumentTitleStyle           = TextStyle.builder()
                                                                      .withAlignment(CENTER)
                                                                      .withFontSize(XL2)
                                                                      .withBold(true)
                                                                      .withKey("document-title")
                                                                      .build();
    /**
     * Bold, centered, small text on the same background string as the data label and section
     * heading; its key distinguishes it from them.
     */
    private TextStyle mDataKeyStyle                 = TextStyle.builder()
                                                                      .withBold(true)
                                                                      .withBackgroundColor("#CCFFFF")
                                                                      .withAlignment(CENTER)
                                                                      .withFontSize(SM)
                                                                      .withKey("data-key")
                                                                      .build();
    /**
     * A width of 250 here against 500 for data values gives label columns half the width of value
     * columns, in whatever unit TextStyle applies.
     */
    private TextStyle mDataLabelStyle               = TextStyle.builder()
                                                                      .withBackgroundColor("#CCFFFF")
                                                                      .withFontSize(SM)
                                                                      .withWidth(250)
                                                                      .withKey("data-label")
                                                                      .build();
    /**
     * Matches the data label in font size and width and differs only in background and key, so
     * switching between the two changes the label color but not the column size.
     */
    private TextStyle mAlternateDataLabelStyle      = TextStyle.builder()
                                                                      .withBackgroundColor("#FF99FF")
                                                                      .withFontSize(SM)
                                                                      .withWidth(250)
                                                                      .withKey("data-label-alternate")
                                                                      .build();
    /**
     * Preserving whitespace keeps the value text's own spacing and line layout in the output.
     */
    private TextStyle mDataValueStyle               = TextStyle.builder()
                                                                      .withFontSize(SM)
                                                                      .withWidth(500)
                                                                      .withPreserveWhitespace(true)
                                                                      .withKey("data-value")
                                                                      .build();
    /**
     * Shares the label background but is bold, and unlike the label it sets no width.
     */
    private TextStyle mDataSectionHeadingStyle      = TextStyle.builder()
                                                                      .withBackgroundColor("#CCFFFF")
                                                                      .withFontSize(SM)
                                                                      .withBold(true)
                                                                      .withKey("data-section-heading")
                                                                      .build();
    /**
     * Heading sizes step down by level: process groups use XL, steps LG and sub-steps MD, all
     * bold.
     */
    private TextStyle mProcessGroupHeadingStyle     = TextStyle.builder()
                                                                      .withBold(true)
                                                                      .withFontSize(XL)
                                                                      .withKey("process-group-heading")
                                                                      .build();
    private TextStyle mProcessGroupStepHeadingStyle = TextStyle.builder()
                                                                      .withBold(true)
                                                                      .withFontSize(LG)
                                                                      .withKey("process-group-step-heading")
                                                                      .build();
    private TextStyle mProcessGroupSubStepHeadingStyle = TextStyle.builder()
                                                                  .withBold(true)
                                                                  .withFontSize(MD)
                                                                  .withKey("process-group-sub-step-heading")
                                                                  .build();
    /**
     * Same size and weight as the process-group heading; only the key tells them apart.
     */
    private TextStyle mSummaryHeadingStyle          = TextStyle.builder()
                                                                      .withFontSize(XL)
                                                                      .withBold(true)
                                                                      .withKey("summary-heading")
                                                                      .build();

    /**
     * The record-origin styles from here through the amended-anonymous style set only a text color
     * and an upper-case key without separators, unlike the hyphenated keys of the layout styles
     * above. UserOutputConfiguration overrides their getters to apply a user-chosen text color.
     */
    private TextStyle mSeededTextStyle              = TextStyle.builder()
                                                                      .withTextColor("#FF0000")
                                                                      .withKey("SEEDED")
                                                                      .build();
    private TextStyle mAmendedSeededTextStyle       = TextStyle.builder()
                                                                      .withTextColor("#800000")
                                                                      .withKey("AMENDEDSEEDED")
                                                                      .build();
    private TextStyle mSysadminTextStyle            = TextStyle.builder()
                                                                      .withTextColor("#008000")
                                                                      .withKey("SYSADMIN")
                                                                      .build();
    private TextStyle mAmendedSysadminTextStyle     = TextStyle.builder()
                                                                      .withTextColor("#00ffff")
                                                                      .withKey("AMENDEDSYSADMIN")
                                                                      .build();
    private TextStyle mAnonymousTextStyle           = TextStyle.builder()
                                                                      .withTextColor("#ff00ff")
                                                                      .withKey("ANONYMOUS")
                                                                      .build();
    private TextStyle mAmendedAnonymousTextStyle    = TextStyle.builder()
                                                                      .withTextColor("#cc99ff")
                                                                      .withKey("AMENDEDANONYMOUS")
                                                                      .build();

    /**
     * The user-history styles also set only a text color. The unknown-user-data style has no
     * override in UserOutputConfiguration, so only its setter can change it.
     */
    private TextStyle mUserHistoryNotApplicableTextStyle = TextStyle.builder()
                                                                      .withTextColor("#996633")
                                                                      .withKey("USERHISTORYNOTAPPLICABLE")
                                                                      .build();
    private TextStyle mUserHistoryNotRecordedTextStyle   = TextStyle.builder()
                                                                      .withTextColor("#FF9900")
                                                                      .withKey("USERHISTORYNOTRECORDED")
                                                                      .build();
    private TextStyle mUnknownUserDataTextStyle          = TextStyle.builder()
                                                                      .withTextColor("#0000FF")
                                                                      .withKey("UNKNOWNUSERDATA")
                                                                      .build();

    /**
     * The remaining styles mark records and cells by background color instead of text color.
     */
    private TextStyle mInactiveTextStyle            = TextStyle.builder()
                                                                      .withBackgroundColor("#FFFF99")
                                                                      .withKey("INACTIVE")
                                                                      .build();
    private TextStyle mDifferenceFoundStyle         = TextStyle.builder()
                                                                      .withBackgroundColor("#ffdd36")
                                                                      .withKey("DIFFERENCEFOUND")
                                                                      .build();
    /**
     * Uses the same background string as the information-only style but also preserves whitespace,
     * so spaces and tabs in the marked text are kept as they are.
     */
    private TextStyle mWhitespaceDifferenceStyle    = TextStyle.builder()
                                                                      .withBackgroundColor("#999999")
                                                                      .withPreserveWhitespace(true)
                                                                      .withKey("WHITESPACEDIFFERENCE")
                                                                      .build();
    private TextStyle mFieldNotImplementedStyle     = TextStyle.builder()
                                                                      .withBackgroundColor("#000000")
                                                                      .withKey("FIELDNOTIMPLEMENTED")
                                                                      .build();
    private TextStyle mInformationOnlyStyle         = TextStyle.builder()
                                                                      .withBackgroundColor("#999999")
                                                                      .withKey("INFORMATIONONLY")
                                                                      .build();

    /**
     * Whether child records are indented.
     */
    private boolean                    mShouldIndentChildRecords             = false;
    /**
     * Whether steps without data are excluded.
     */
    private boolean                    mExcludeStepsWithNoData               = false;
    /**
     * Whether steps without data are excluded from the summary.
     */
    private boolean                    mExcludeStepsWithNoDataFromSummary    = false;

    /**
     * DateTimeFormatter instances are immutable and thread-safe, so one formatter can serve every
     * call. The pattern gives a two-digit day, the month as short text, a four-digit year and
     * 24-hour time to the second; because ofPattern gets no locale, the month text follows the
     * JVM's default locale.
     */
    private DateTimeFormatter          mDefaultDateTimeFormat       = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
    /**
     * Same date layout without the time of day.
     */
    private DateTimeFormatter          mDefaultDateFormat           = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
    /**
     * Stored as a plain string, not a ZoneId, so nothing in this class checks that it names a real
     * zone.
     */
    private String                     mHistoryFieldsTimezoneId     = "UTC";
    /**
     * 25 × 1024 × 1024 = 26,214,400, the 25 MB named in the comment counted in bytes of 1024 ×
     * 1024; the L suffix makes the arithmetic long from the start.
     */
    private long                       mMaxFileSize                 = 25L * 1024 * 1024;  // 25MB
    /**
     * Has no default: it stays null until setOutputTitle is called, and toString then prints null.
     */
    private String                     mOutputTitle;

    public String getOutputTitle() {
        return mOutputTitle;
    }

    public void setOutputTitle(String pOutputTitle) {
        mOutputTitle = pOutputTitle;
    }

    /**
     * Getters return the stored style object itself; UserOutputConfiguration overrides this one
     * and its peers and calls them as its fallback.
     */
    public TextStyle getSeededTextStyle() {
        return mSeededTextStyle;
    }

    /**
     * Setters store the given reference as is. On a UserOutputConfiguration, the stored style
     * becomes the default that a user color is applied to.
     */
    public void setSeededTextStyle(final TextStyle pSeededTextStyle) {
        mSeededTextStyle = pSeededTextStyle;
    }

    public TextStyle getAmendedSeededTextStyle() {
        return mAmendedSeededTextStyle;
    }

    public void setAmendedSeededTextStyle(final TextStyle pAmendedSeededTextStyle) {
        mAmendedSeededTextStyle = pAmendedSeededTextStyle;
    }

    public TextStyle getSysadminTextStyle() {
        return mSysadminTextStyle;
    }

    public void setSysadminTextStyle(final TextStyle pSysadminTextStyle) {
        mSysadminTextStyle = pSysadminTextStyle;
    }

    public TextStyle getAmendedSysadminTextStyle() {
        return mAmendedSysadminTextStyle;
    }

    public void setAmendedSysadminTextStyle(final TextStyle pAmendedSysadminTextStyle) {
        mAmendedSysadminTextStyle = pAmendedSysadminTextStyle;
    }

    public TextStyle getAnonymousTextStyle() {
        return mAnonymousTextStyle;
    }

    public void setAnonymousTextStyle(final TextStyle pAnonymousTextStyle) {
        mAnonymousTextStyle = pAnonymousTextStyle;
    }

    public TextStyle getAmendedAnonymousTextStyle() {
        return mAmendedAnonymousTextStyle;
    }

    public void setAmendedAnonymousTextStyle(final TextStyle pAmendedAnonymousTextStyle) {
        mAmendedAnonymousTextStyle = pAmendedAnonymousTextStyle;
    }

    public TextStyle getUserHistoryNotApplicableTextStyle() {
        return mUserHistoryNotApplicableTextStyle;
    }

    public void setUserHistoryNotApplicableTextStyle(final TextStyle pUserHistoryNotApplicableTextStyle) {
        mUserHistoryNotApplicableTextStyle = pUserHistoryNotApplicableTextStyle;
    }

    public TextStyle getUserHistoryNotRecordedTextStyle() {
        return mUserHistoryNotRecordedTextStyle;
    }

    public void setUserHistoryNotRecordedTextStyle(final TextStyle pUserHistoryNotRecordedTextStyle) {
        mUserHistoryNotRecordedTextStyle = pUserHistoryNotRecordedTextStyle;
    }

    /**
     * Not overridden by UserOutputConfiguration, so user preferences never affect this style.
     */
    public TextStyle getUnknownUserDataTextStyle() {
        return mUnknownUserDataTextStyle;
    }

    public void setUnknownUserDataTextStyle(final TextStyle pUnknownUserDataTextStyle) {
        mUnknownUserDataTextStyle = pUnknownUserDataTextStyle;
    }

    public TextStyle getInactiveTextStyle()
    {
        return mInactiveTextStyle;
    }

    public void setInactiveTextStyle(final TextStyle pInactiveTextStyle)
    {
        mInactiveTextStyle = pInactiveTextStyle;
    }

    public TextStyle getDifferenceFoundStyle()
    {
        return mDifferenceFoundStyle;
    }

    public void setDifferenceFoundStyle(final TextStyle pDifferenceFoundStyle)
    {
        mDifferenceFoundStyle = pDifferenceFoundStyle;
    }

    public TextStyle getWhitespaceDifferenceStyle()
    {
        return mWhitespaceDifferenceStyle;
    }

    public void setWhitespaceDifferenceStyle(final TextStyle pWhitespaceDifferenceStyle)
    {
        mWhitespaceDifferenceStyle = pWhitespaceDifferenceStyle;
    }

    public TextStyle getFieldNotImplementedStyle()
    {
        return mFieldNotImplementedStyle;
    }

    public void setFieldNotImplementedStyle(final TextStyle pFieldNotImplementedStyle)
    {
        mFieldNotImplementedStyle = pFieldNotImplementedStyle;
    }

    public TextStyle getInformationOnlyStyle()
    {
        return mInformationOnlyStyle;
    }

    public void setInformationOnlyStyle(final TextStyle pInformationOnlyStyle)
    {
        mInformationOnlyStyle = pInformationOnlyStyle;
    }

    /**
     * Returns the centered, bold XL2 title style, the largest font size used in this class;
     * UserOutputConfiguration does not override it.
     */
    public TextStyle getDocumentTitleStyle() {
        return mDocumentTitleStyle;
    }

    public void setDocumentTitleStyle(final TextStyle pDocumentTitleStyle) {
        mDocumentTitleStyle = pDocumentTitleStyle;
    }

    public TextStyle getDataKeyStyle() {
        return mDataKeyStyle;
    }

    public void setDataKeyStyle(final TextStyle pDataKeyStyle) {
        mDataKeyStyle = pDataKeyStyle;
    }

    public TextStyle getDataLabelStyle() {
        return mDataLabelStyle;
    }

    public void setDataLabelStyle(final TextStyle pDataLabelStyle) {
        mDataLabelStyle = pDataLabelStyle;
    }

    public TextStyle getAlternateDataLabelStyle() {
        return mAlternateDataLabelStyle;
    }

    public void setAlternateDataLabelStyle(final TextStyle pAlternateDataLabelStyle) {
        mAlternateDataLabelStyle = pAlternateDataLabelStyle;
    }

    public TextStyle getProcessGroupHeadingStyle() {
        return mProcessGroupHeadingStyle;
    }

    public void setProcessGroupHeadingStyle(final TextStyle pProcessGroupHeadingStyle) {
        mProcessGroupHeadingStyle = pProcessGroupHeadingStyle;
    }

    public TextStyle getSummaryHeadingStyle() {
        return mSummaryHeadingStyle;
    }

    public void setSummaryHeadingStyle(final TextStyle pSummaryHeadingStyle) {
        mSummaryHeadingStyle = pSummaryHeadingStyle;
    }

    public TextStyle getProcessGroupStepHeadingStyle() {
        return mProcessGroupStepHeadingStyle;
    }

    public void setProcessGroupStepHeadingStyle(final TextStyle pProcessGroupStepHeadingStyle) {
        mProcessGroupStepHeadingStyle = pProcessGroupStepHeadingStyle;
    }

    public TextStyle getDataSectionHeadingStyle() {
        return mDataSectionHeadingStyle;
    }

    public void setDataSectionHeadingStyle(final TextStyle pDataSectionHeadingStyle) {
        mDataSectionHeadingStyle = pDataSectionHeadingStyle;
    }

    public TextStyle getProcessGroupSubStepHeadingStyle() {
        return mProcessGroupSubStepHeadingStyle;
    }

    public void setProcessGroupSubStepHeadingStyle(final TextStyle pProcessGroupSubStepHeadingStyle) {
        mProcessGroupSubStepHeadingStyle = pProcessGroupSubStepHeadingStyle;
    }

    /**
     * Returns the shared formatter; replacing it through the setter affects every later call that
     * reads it.
     */
    public DateTimeFormatter getDefaultDateTimeFormat() {
        return mDefaultDateTimeFormat;
    }

    public void setDefaultDateTimeFormat(final DateTimeFormatter pDefaultDateTimeFormat) {
        mDefaultDateTimeFormat = pDefaultDateTimeFormat;
    }

    public DateTimeFormatter getDefaultDateFormat() {
        return mDefaultDateFormat;
    }

    public void setDefaultDateFormat(final DateTimeFormatter pDefaultDateFormat) {
        mDefaultDateFormat = pDefaultDateFormat;
    }

    public String getHistoryFieldsTimezoneId() {
        return mHistoryFieldsTimezoneId;
    }

    /**
     * Replaces the id only when isNotEmpty accepts the argument; otherwise the previous id, UTC by
     * default, is kept, so this setter can never clear the value.
     */
    public void setHistoryFieldsTimezoneId(final String pHistoryFieldsTimezoneId) {
        if (isNotEmpty(pHistoryFieldsTimezoneId))
            mHistoryFieldsTimezoneId = pHistoryFieldsTimezoneId;
    }

    /**
     * UserOutputConfiguration has no override here, so the value style's width and whitespace
     * setting come only from this class or its setter.
     */
    public TextStyle getDataValueStyle() {
        return mDataValueStyle;
    }

    public void setDataValueStyle(final TextStyle pDataValueStyle) {
        mDataValueStyle = pDataValueStyle;
    }

    public void setShouldIndentChildRecords(boolean pShouldIndentChildRecords)
    {
        mShouldIndentChildRecords = pShouldIndentChildRecords;
    }

    /**
     * The flag getters return plain fields, and all three flags start as false.
     */
    public boolean shouldIndentChildRecords()
    {
        return mShouldIndentChildRecords;
    }

    public boolean shouldExcludeStepsWithNoData() {
        return mExcludeStepsWithNoData;
    }

    public void setShouldExcludeStepsWithNoData(final boolean pExcludeStepsWithNoData) {
        mExcludeStepsWithNoData = pExcludeStepsWithNoData;
    }

    public boolean shouldExcludeStepsWithNoDataFromSummary() {
        return mExcludeStepsWithNoDataFromSummary;
    }

    public void setShouldExcludeStepsWithNoDataFromSummary(final boolean pExcludeStepsWithNoDataFromSummary) {
        mExcludeStepsWithNoDataFromSummary = pExcludeStepsWithNoDataFromSummary;
    }

    public long getMaxFileSize() {
        return mMaxFileSize;
    }

    /**
     * Stored as given with no bounds check; zero or negative values pass through unchanged.
     */
    public void setMaxFileSize(final long pMaxFileSize) {
        mMaxFileSize = pMaxFileSize;
    }

    /**
     * Reports only the title and maximum size; styles, flags, formats and timezone are left out,
     * so two instances with equal strings can still differ.
     */
    @Override
    public String toString() {
        return "OutputConfiguration{" +
               "mOutputTitle=" + mOutputTitle + ", " +
               "mMaxFileSize=" + mMaxFileSize +
               '}';
    }
}
