/*
 * Holds one row of cells in its own list, copied from the constructor argument, so later changes
 * to the caller's array or list leave the row alone.
 */
package jaltenix.css.report.output.document.input;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of cells.
 */
public class DataRow
{
    private final List<TextValue> mValues;

    public DataRow(TextValue... pValues)
    {
        mValues = new ArrayList<>(Arrays.asList(pValues));
    }

    public DataRow(List<TextValue> pValues)
    {
        mValues = new ArrayList<>(pValues);
    }

    public List<TextValue> getValues()
    {
        return mValues;
    }

    @Override
    public String toString()
    {
        return mValues.toString();
    }
}
