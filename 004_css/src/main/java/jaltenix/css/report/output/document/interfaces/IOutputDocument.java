package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.TextValue;

import java.io.File;
import java.io.IOException;

/**
 * A report document, written top to bottom.
 */
public interface IOutputDocument
{
    void writeText(TextValue pText);

    void writeBlankLines(int pCount);

    /**
     * Writes the document into the file.
     */
    void save(File pFile) throws IOException;

    /**
     * File extension without the dot, e.g. "xlsx".
     */
    String getFileExtension();
}
