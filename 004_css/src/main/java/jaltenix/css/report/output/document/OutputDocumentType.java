package jaltenix.css.report.output.document;

/**
 * The file formats a report can be written in ("OUTPUT_FORMAT" run option).
 */
public enum OutputDocumentType
{
    HTML,
    EXCEL
}
