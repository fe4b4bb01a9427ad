/*
 * Writes an HTML report in two stages. While the report is built, text, blank lines and data
 * tables stream as HTML fragments into a temporary body file, and legend rows are only collected
 * in memory. save closes the body writer, writes the page header, then the legend table if there
 * are legend rows, then copies in the body file and closes the page, and finally deletes the
 * temporary file. Every text and cell gets an inline style from its TextStyle and HTML-escaped
 * content. All writes must come before save, because the body writer is closed there.
 */
package jaltenix.css.report.output.document.html;

import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.IDocLegend;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An .html report: the legend first, then the report. The report body is written to a temporary
 * file as it comes, so large reports do not fill the memory. Styles are inline.
 */
public class HtmlOutputDocument implements IOutputDocument, IPresentationalDoc, IDocLegend
{
    private final File mBodyFile;
    private final Writer mBody;
    private final List<DataRow> mLegendRows = new ArrayList<>();

    public HtmlOutputDocument(File pTempDirectory) throws IOException
    {
        // Creates the temp directory if it is missing, so createTempFile has a directory to put
        // the file in.
        pTempDirectory.mkdirs();
        mBodyFile = File.createTempFile("css_report_", ".html", pTempDirectory);
        // A fallback for when save never runs; save deletes the file itself.
        mBodyFile.deleteOnExit();
        mBody = new BufferedWriter(Files.newBufferedWriter(mBodyFile.toPath(), StandardCharsets.UTF_8));
    }

    @Override
    public void writeText(TextValue pText)
    {
        write("<div" + styleAttribute(pText.getEffectiveStyle()) + ">" + escape(pText.getText()) + "</div>\n");
    }

    @Override
    public void writeBlankLines(int pCount)
    {
        // A zero or negative count writes nothing.
        write("<br/>\n".repeat(Math.max(0, pCount)));
    }

    @Override
    public void writeData(List<DataRow> pRows, ContainerStyle pContainerStyle)
    {
        int indentation = pContainerStyle != null ? pContainerStyle.getIndentation() : 0;
        write(toTable(pRows, indentation));
    }

    @Override
    public void writeLegend(List<DataRow> pRows)
    {
        // Legend rows are held until save because they must come before the body in the page.
        mLegendRows.addAll(pRows);
    }

    @Override
    public void save(File pFile) throws IOException
    {
        // Closing flushes the buffered body so the copy below reads it in full.
        mBody.close();
        try (Writer out = Files.newBufferedWriter(pFile.toPath(), StandardCharsets.UTF_8))
        {
            out.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/></head>"
                    + "<body style=\"font-family:Arial,sans-serif\">\n");
            if (!mLegendRows.isEmpty())
            {
                out.write(toTable(mLegendRows, 0));
                out.write("<br/>\n");
            }
            try (Reader body = Files.newBufferedReader(mBodyFile.toPath(), StandardCharsets.UTF_8))
            {
                body.transferTo(out);
            }
            out.write("</body></html>\n");
        }
        finally
        {
            // The body file is removed even when writing the page fails.
            Files.deleteIfExists(mBodyFile.toPath());
        }
    }

    @Override
    public String getFileExtension()
    {
        return "html";
    }

    private void write(String pText)
    {
        try
        {
            mBody.write(pText);
        }
        catch (IOException e)
        {
            // Rethrown unchecked because the write methods here declare no IOException.
            throw new UncheckedIOException(e);
        }
    }

    private static String toTable(List<DataRow> pRows, int pIndentation)
    {
        StringBuilder html = new StringBuilder("<table style=\"border-collapse:collapse;margin-left:")
                .append(pIndentation * 40).append("px\">\n");
        for (DataRow row : pRows)
        {
            html.append("<tr>");
            for (TextValue value : row.getValues())
            {
                html.append("<td").append(styleAttribute(value.getEffectiveStyle())).append(">")
                        .append(escape(value.getText())).append("</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table>\n").toString();
    }

    private static String styleAttribute(TextStyle pStyle)
    {
        // Every element gets the same border and padding; the style's settings are added after
        // them.
        StringBuilder css = new StringBuilder("border:1px solid #dddddd;padding:2px 4px;");
        if (pStyle.getBackgroundColor() != null)
            css.append("background-color:").append(pStyle.getBackgroundColor()).append(';');
        if (pStyle.getTextColor() != null)
            css.append("color:").append(pStyle.getTextColor()).append(';');
        if (pStyle.isBold())
            css.append("font-weight:bold;");
        if (pStyle.getFontSize() != null)
            css.append("font-size:").append(pStyle.getFontSize().getPoints()).append("pt;");
        if (pStyle.getWidth() != null)
            css.append("width:").append(pStyle.getWidth()).append("px;");
        if (pStyle.getAlignment() != null)
            css.append("text-align:").append(pStyle.getAlignment() == ElementStyle.ElementAlignment.CENTER ? "center"
                    : pStyle.getAlignment() == ElementStyle.ElementAlignment.RIGHT ? "right" : "left").append(';');
        if (pStyle.isPreserveWhitespace())
            css.append("white-space:pre-wrap;");
        return " style=\"" + css + "\"";
    }

    private static String escape(String pText)
    {
        if (pText == null)
        {
            return "";
        }
        // "&" is replaced first so the entities added later are not escaped again. For example,
        // "a<b & c" becomes "a&lt;b &amp; c".
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
