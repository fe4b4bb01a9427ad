package jaltenix.css.report.output.legend;

import jaltenix.css.report.output.document.input.DataRow;

import java.util.List;

/**
 * A document part the legend is written to.
 */
public interface IDocLegend
{
    void writeLegend(List<DataRow> pRows);
}
