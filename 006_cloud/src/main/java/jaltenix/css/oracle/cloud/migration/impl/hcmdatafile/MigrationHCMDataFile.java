/*
 * Writes delimited data files in which each business object's header row is printed once and its
 * data rows follow. writeMetadataRow records the header list per business object name in an
 * instance map and prints it, while writeDataRow escapes a row's values and passes them with those
 * stored headers to writeCSVDataRow. For each business object, writeMetadataRow must be called
 * before writeDataRow.
 */
package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile;

import jaltenix.css.migration.type.impl.csv.AbstractMigrationCSVPrinter;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;

public class MigrationHCMDataFile extends AbstractMigrationCSVPrinter {


    /**
     * Keyed by business object name and holding the full header names, including any "|" suffix
     * that is dropped from the printed header row.
     */
    private final Map<String, List<String>> mBusinessObjectHeaders = new HashMap<>();


    /**
     * Insertion order matters: backslashes are doubled before pipes are escaped, so "a|b\c"
     * becomes "a\|b\\c" and the backslash added for the pipe is not doubled again.
     */
    private static final Map<String, String> ESCAPE_CHARACTERS = new LinkedHashMap<>();
    static {
        ESCAPE_CHARACTERS.put("\\", "\\\\");
        ESCAPE_CHARACTERS.put("|", "\\|");
        ESCAPE_CHARACTERS.put("Chr(10)", "\n");
    }

    private static String escapeValueForDatFile(final String value) {
        if(FlexCommonUtils.isEmpty(value)){return value;}
        String result = value;
        // escape escape characters
        for (final Map.Entry<String, String> entry : ESCAPE_CHARACTERS.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }
    private String toMetadataColumnName(final String columnName){

        if(FlexCommonUtils.isEmpty(columnName)){return columnName;}

        // A limit of 2 keeps only the text before the first pipe, so "Name|Key" prints as "Name".
        return columnName.contains("|") ? columnName.split("\\|", 2)[0]: columnName;
    }

    public MigrationHCMDataFile(final String filePath) throws IOException {
        super(filePath);
    }

    public  MigrationHCMDataFile(final String filePath, CSVFormat pFormat) throws IOException {
        super(filePath, pFormat);
    }

    public void writeMetadataRow(final String pBusinessObjectName, final List<String> pHeaders)throws IOException{
        if(FlexCommonUtils.isEmpty(pHeaders)){
            throw new IllegalArgumentException("Metadata headers cannot be null or empty");
        }
        // A repeated call for the same name is ignored, and the first header list is kept.
        if(!mBusinessObjectHeaders.containsKey(pBusinessObjectName)){
            mBusinessObjectHeaders.put(pBusinessObjectName, pHeaders);
            List<String> metadataHeaders = pHeaders.stream().
                    map(this::toMetadataColumnName).toList();
            writeCSVAttributes(metadataHeaders);
        }
    }
    public void writeDataRow(final String pBusinessObject, final Map<String, String> rowData)throws IOException{
        List<String> headers = mBusinessObjectHeaders.get(pBusinessObject);
        // Also fires when no header row was written for this business object.
        if(FlexCommonUtils.isEmpty(headers)) {
            throw new IllegalStateException("Header must be written before adding rows.");
        }
        Map<String, String> escapedRow = new LinkedHashMap<>(rowData.size());
        for (Map.Entry<String, String> e : rowData.entrySet()) {
            escapedRow.put(e.getKey(), escapeValueForDatFile(e.getValue()));
        }
        writeCSVDataRow(headers, escapedRow);
    }



}
