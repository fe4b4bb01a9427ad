/*
 * Wraps a list of field filters and never holds null.
 */
package jaltenix.css.report.process.input.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The field filters of one step run.
 */
public class StepFilters
{
    private final List<StepFieldFilterValue> mStepFilters;

    public StepFilters(List<StepFieldFilterValue> pStepFilters)
    {
        // A null list becomes an empty one; a given list is kept, not copied.
        mStepFilters = pStepFilters != null ? pStepFilters : new ArrayList<>();
    }

    public List<StepFieldFilterValue> getStepFilters()
    {
        return mStepFilters;
    }
}
