package jaltenix.css.report.output;

/**
 * Layout helpers of report output.
 */
public class OutputUtils
{
    private static final int MULTI_VALUE_TOTAL_WIDTH = 500;
    private static final int MIN_VALUE_WIDTH = 150;

    private OutputUtils()
    {
    }

    /**
     * Width in pixels of each value column when a field shows one value per source: the data
     * value width shared out, but never below 150.
     */
    public static int getMultiValueColumnWidth(int pSourceCount)
    {
        return Math.max(MIN_VALUE_WIDTH, MULTI_VALUE_TOTAL_WIDTH / Math.max(1, pSourceCount));
    }
}
