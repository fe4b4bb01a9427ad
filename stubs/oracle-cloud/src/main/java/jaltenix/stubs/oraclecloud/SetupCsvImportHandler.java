/*
 * Answers the package import in several steps: it admits the caller, decodes the base64 content
 * and unzips it into a map from entry name to UTF-8 text. It then takes each CsvFile name listed
 * in the metadata entry in order. A name without a target table or without an entry in the zip is
 * logged and counted as one error. Otherwise its records go through TableRows.apply and add to the
 * processed and error totals that set the status and summary. Any exception answers with a SOAP
 * fault.
 */
package jaltenix.stubs.oraclecloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the setup CSV import service (fsmService/SetupCsvImportService, Basic auth) with its
 * operation importSetupCsvPackage: the package (content, a base64 zip) holds ASM_SETUP_CSV_METADATA.xml
 * naming its CSV files; each file, quoted CSV whose first line names the attributes, is applied to
 * the table SETUP_CSV_TARGETS gives for its name (see TableRows). The answer: status SUCCESS when
 * every row applied (ERROR otherwise), the log and a summary.
 */
final class SetupCsvImportHandler implements HttpHandler
{
    private static final String NAMESPACE = "http://xmlns.oracle.com/apps/setup/csvimport/types/";
    private static final Pattern CSV_FILE = Pattern.compile("<CsvFile\\s[^>]*name=\"([^\"]*)\"");
    private final OracleCloudStandIn mStandIn;

    SetupCsvImportHandler(OracleCloudStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String body = Exchanges.body(pExchange);
        try (Connection connection = mStandIn.getConnection())
        {
            if (!Exchanges.isAdmitted(connection, pExchange, "importSetupCsvPackage"))
            {
                return;
            }
            Map<String, String> entries = new HashMap<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(Exchanges.element(body, "content").trim()))))
            {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
                {
                    entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            StringBuilder log = new StringBuilder();
            int processed = 0;
            int errors = 0;
            Matcher files = CSV_FILE.matcher(String.valueOf(entries.get("ASM_SETUP_CSV_METADATA.xml")));
            while (files.find())
            {
                String file = files.group(1);
                String table = target(connection, file);
                if (table == null || !entries.containsKey(file))
                {
                    log.append("ERROR: ").append(file).append(table == null ? " has no import target\n" : " is not in the package\n");
                    errors++;
                    continue;
                }
                List<List<String>> lines = parse(entries.get(file));
                TableRows.Result result = TableRows.apply(connection, table, lines.get(0), lines.subList(1, lines.size()));
                processed += lines.size() - 1;
                errors += result.errorLines().size();
                log.append(file).append(": ").append(result.inserted()).append(" inserted, ").append(result.updated()).append(" updated, ")
                   .append(result.errorLines().size()).append(" failed\n");
                result.errorLines().forEach(l -> log.append(l).append('\n'));
            }
            Exchanges.soap(pExchange, "<typ:importSetupCsvPackageResponse xmlns:typ=\"" + NAMESPACE + "\"><typ:status>" + (errors == 0 ? "SUCCESS" : "ERROR")
                                      + "</typ:status><typ:log>" + Exchanges.escape(log.toString()) + "</typ:log><typ:summary>Processed " + processed
                                      + " rows, " + errors + " errors</typ:summary></typ:importSetupCsvPackageResponse>");
        }
        catch (Exception e)
        {
            Exchanges.fault(pExchange, e.getMessage());
        }
    }

    private static String target(Connection pConnection, String pFileName) throws Exception
    {
        try (PreparedStatement ps = pConnection.prepareStatement("SELECT table_name FROM setup_csv_targets WHERE file_name = ?"))
        {
            ps.setString(1, pFileName);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Records of comma-separated values, each optionally in double quotes ("" a quote inside).
     */
    private static List<List<String>> parse(String pCsv)
    {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pCsv.length(); i++)
        {
            char c = pCsv.charAt(i);
            if (quoted && c == '"' && i + 1 < pCsv.length() && pCsv.charAt(i + 1) == '"')
            {
                value.append(c);
                i++;
            }
            else if (c == '"')
            {
                quoted = !quoted;
            }
            else if (!quoted && c == ',')
            {
                record.add(value.toString());
                value.setLength(0);
            }
            else if (!quoted && (c == '\n' || c == '\r'))
            {
                if (c == '\n')
                {
                    record.add(value.toString());
                    value.setLength(0);
                    records.add(record);
                    record = new ArrayList<>();
                }
            }
            else
            {
                value.append(c);
            }
        }
        if (value.length() > 0 || !record.isEmpty())
        {
            record.add(value.toString());
            records.add(record);
        }
        return records;
    }
}
