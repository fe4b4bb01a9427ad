/*
 * Builds an .xlsx workbook with Apache POI's streaming SXSSF API, which keeps a window of 200 rows
 * per sheet in memory. Text and data rows go to the current report sheet at a running row counter,
 * which startSheet resets. Legend rows go to a separate sheet that is created on first use and
 * appended after its last row. Cell styles are cached per TextStyle and column widths per sheet.
 * save writes the workbook and then closes it.
 */
package jaltenix.css.report.output.document.excel;

import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.IDocLegend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * An .xlsx report: the report rows on sheet "Report" (or on the sheets started after it), the
 * legend on sheet "Legend". Rows are streamed to disk as they are written, so large reports do not
 * fill the memory.
 */
public class ExcelOutputDocument implements IOutputDocument, IPresentationalDoc, IDocLegend
{
    /**
     * Excel's upper limit for a sheet name.
     */
    private static final int MAX_SHEET_NAME_LENGTH = 31;
    /**
     * 255 characters, in the 1/256-character units that setColumnWidth takes.
     */
    private static final int MAX_COLUMN_WIDTH = 255 * 256;
    /**
     * The most characters an Excel cell can hold.
     */
    private static final int MAX_CELL_TEXT = 32767;

    /**
     * Rows that fall out of the 200-row window are flushed, so writing only moves forward.
     */
    private final SXSSFWorkbook mWorkbook = new SXSSFWorkbook(200);
    /**
     * One XSSFCellStyle per distinct TextStyle, because a workbook can hold only a limited number
     * of cell styles.
     */
    private final Map<TextStyle, XSSFCellStyle> mCellStyles = new HashMap<>();
    /**
     * Widths already set, kept so widenColumn can compare against them and only ever grow a
     * column.
     */
    private final Map<Sheet, Map<Integer, Integer>> mColumnWidths = new HashMap<>();
    private Sheet mReportSheet;
    private Sheet mLegendSheet;
    /**
     * Index of the next row on the current report sheet; blank lines leave gaps in it.
     */
    private int mNextReportRow = 0;

    public ExcelOutputDocument()
    {
        // This first sheet stays empty when startSheet is called before anything is written.
        mReportSheet = mWorkbook.createSheet("Report");
    }

    /**
     * A valid sheet name from any text: characters Excel forbids become "_", quotes at the ends are
     * dropped, and the result is cut to 31 characters. Empty text gives "Sheet".
     */
    public static String sanitizeSheetName(String pName)
    {
        String name = pName == null ? "" : pName.trim();
        // Leading and trailing apostrophes are stripped because Excel rejects sheet names that
        // start or end with one.
        name = name.replaceAll("^'+|'+$", "");
        if (name.isEmpty())
        {
            return "Sheet";
        }
        // Uses POI's helper to replace each character Excel forbids in sheet names with "_".
        name = WorkbookUtil.createSafeSheetName(name, '_');
        return name.length() > MAX_SHEET_NAME_LENGTH ? name.substring(0, MAX_SHEET_NAME_LENGTH) : name;
    }

    /**
     * Writes what follows onto a new sheet named after pName.
     */
    public void startSheet(String pName)
    {
        mReportSheet = mWorkbook.createSheet(uniqueSheetName(sanitizeSheetName(pName)));
        mNextReportRow = 0;
    }

    /**
     * pName, or pName with a " (n)" suffix when a sheet of that name exists or it is the legend sheet name.
     */
    private String uniqueSheetName(String pName)
    {
        String name = pName;
        // "Legend" is reserved because writeLegend creates that sheet later. If "Data" exists, the
        // loop tries "Data (2)", then "Data (3)", and so on.
        for (int i = 2; mWorkbook.getSheet(name) != null || "Legend".equalsIgnoreCase(name); i++)
        {
            String suffix = " (" + i + ")";
            // The base is cut so the suffix still fits in 31 characters: a 31-character name with
            // " (2)" keeps its first 27.
            name = pName.substring(0, Math.min(pName.length(), MAX_SHEET_NAME_LENGTH - suffix.length())) + suffix;
        }
        return name;
    }

    @Override
    public void writeText(TextValue pText)
    {
        // Text takes a row of its own, in column 0.
        Row row = mReportSheet.createRow(mNextReportRow++);
        writeCell(mReportSheet, row, 0, pText);
    }

    @Override
    public void writeBlankLines(int pCount)
    {
        // No rows are created; the skipped indices simply stay empty.
        mNextReportRow += pCount;
    }

    @Override
    public void writeData(List<DataRow> pRows, ContainerStyle pContainerStyle)
    {
        // Indentation shifts the first column, so indentation 2 starts the row in column C.
        int firstColumn = pContainerStyle != null ? pContainerStyle.getIndentation() : 0;
        for (DataRow dataRow : pRows)
        {
            Row row = mReportSheet.createRow(mNextReportRow++);
            writeRow(mReportSheet, row, firstColumn, dataRow);
        }
    }

    @Override
    public void writeLegend(List<DataRow> pRows)
    {
        if (mLegendSheet == null)
        {
            mLegendSheet = mWorkbook.createSheet("Legend");
        }
        // Appends after the sheet's last row, so repeated legend calls stack below each other.
        int rowIndex = mLegendSheet.getLastRowNum() + 1;
        for (DataRow dataRow : pRows)
        {
            writeRow(mLegendSheet, mLegendSheet.createRow(rowIndex++), 0, dataRow);
        }
    }

    @Override
    public void save(File pFile) throws IOException
    {
        try (OutputStream out = new FileOutputStream(pFile))
        {
            mWorkbook.write(out);
        }
        finally
        {
            // The workbook is closed even when writing fails.
            mWorkbook.close();
        }
    }

    @Override
    public String getFileExtension()
    {
        return "xlsx";
    }

    private void writeRow(Sheet pSheet, Row pRow, int pFirstColumn, DataRow pDataRow)
    {
        int column = pFirstColumn;
        for (TextValue value : pDataRow.getValues())
        {
            writeCell(pSheet, pRow, column++, value);
        }
    }

    private void writeCell(Sheet pSheet, Row pRow, int pColumn, TextValue pValue)
    {
        Cell cell = pRow.createCell(pColumn);
        // A null text gives an empty cell.
        String text = pValue.getText() == null ? "" : pValue.getText();
        // Text over Excel's cell limit is cut to fit.
        cell.setCellValue(text.length() > MAX_CELL_TEXT ? text.substring(0, MAX_CELL_TEXT) : text);
        TextStyle style = pValue.getEffectiveStyle();
        cell.setCellStyle(getCellStyle(style));
        if (style.getWidth() != null)
        {
            widenColumn(pSheet, pColumn, style.getWidth());
        }
    }

    /**
     * Columns only grow: the widest width asked for wins. Pixels are turned into 1/256 characters.
     */
    private void widenColumn(Sheet pSheet, int pColumn, int pWidthPixels)
    {
        // Assumes 7 pixels per character. For example, 150 px gives 150*256/7 = 5485 units; the
        // result is capped at 65280.
        int width = Math.min(MAX_COLUMN_WIDTH, pWidthPixels * 256 / 7);
        Map<Integer, Integer> widths = mColumnWidths.computeIfAbsent(pSheet, s -> new HashMap<>());
        // A narrower request for a column that is already wider is ignored.
        if (widths.getOrDefault(pColumn, 0) < width)
        {
            widths.put(pColumn, width);
            pSheet.setColumnWidth(pColumn, width);
        }
    }

    private XSSFCellStyle getCellStyle(TextStyle pStyle)
    {
        // The POI style and font are built only on the first use of each distinct TextStyle.
        return mCellStyles.computeIfAbsent(pStyle, style -> {
            XSSFCellStyle cellStyle = (XSSFCellStyle) mWorkbook.createCellStyle();
            XSSFFont font = (XSSFFont) mWorkbook.createFont();
            font.setBold(style.isBold());
            if (style.getFontSize() != null)
            {
                font.setFontHeightInPoints((short) style.getFontSize().getPoints());
            }
            if (style.getTextColor() != null)
            {
                font.setColor(toColor(style.getTextColor()));
            }
            cellStyle.setFont(font);
            if (style.getBackgroundColor() != null)
            {
                cellStyle.setFillForegroundColor(toColor(style.getBackgroundColor()));
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
            if (style.getAlignment() != null)
            {
                // Any alignment other than CENTER or RIGHT becomes LEFT.
                cellStyle.setAlignment(style.getAlignment() == ElementStyle.ElementAlignment.CENTER ? HorizontalAlignment.CENTER
                        : style.getAlignment() == ElementStyle.ElementAlignment.RIGHT ? HorizontalAlignment.RIGHT : HorizontalAlignment.LEFT);
            }
            // Preserved whitespace turns on wrapping so that line breaks in the text show.
            cellStyle.setWrapText(style.isPreserveWhitespace());
            return cellStyle;
        });
    }

    /**
     * "#RRGGBB" (or "RRGGBB") to an Excel colour.
     */
    private static XSSFColor toColor(String pHex)
    {
        String hex = pHex.startsWith("#") ? pHex.substring(1) : pHex;
        // Non-hex text throws NumberFormatException. For example, "#FF8000" gives 0xFF8000.
        int rgb = Integer.parseInt(hex, 16);
        // Each byte cast keeps the low 8 bits, so 0xFF8000 becomes the bytes FF, 80, 00.
        return new XSSFColor(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, null);
    }
}
