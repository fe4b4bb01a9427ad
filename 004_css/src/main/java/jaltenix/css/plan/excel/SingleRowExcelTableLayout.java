package jaltenix.css.plan.excel;

/**
 * Fixed horizontal template for a single planning sheet: optional step names, header row, then data rows.
 * Low-level helpers for standard one-step layouts.
 */
public final class SingleRowExcelTableLayout {

    public static final int STEP_NAME_ROW_INDEX = 0;
    public static final int HEADER_ROW_INDEX = 1;
    public static final int FIRST_DATA_ROW_INDEX = 2;

    public record Layout(int stepNameRowIndex, int headerRowIndex, int firstDataRowIndex) {
    }

    private SingleRowExcelTableLayout() {
    }

    /**
     * Standard plan-download sheet: step name row 0, headers row 1, data from row 2.
     */
    public static Layout planDownloadLayout() {
        return new Layout(STEP_NAME_ROW_INDEX, HEADER_ROW_INDEX, FIRST_DATA_ROW_INDEX);
    }

    /**
     * Layout when the header row position is detected separately: step names on the row above, data below.
     */
    public static Layout layoutWithHeaderAt(int headerRowIndex) {
        // Step names sit one row above the header, clamped at 0. A header at 3 gives 2, 3, 4. A
        // header at 0 gives 0, 0, 1, so step names share row 0 with the headers.
        return new Layout(Math.max(0, headerRowIndex - 1), headerRowIndex, headerRowIndex + 1);
    }

}
