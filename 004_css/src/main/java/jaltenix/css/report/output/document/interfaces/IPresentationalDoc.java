package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.style.ContainerStyle;

import java.util.List;

/**
 * A document that can lay out rows of cells.
 */
public interface IPresentationalDoc
{
    void writeData(List<DataRow> pRows, ContainerStyle pContainerStyle);
}
