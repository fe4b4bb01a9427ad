/*
 * Answers the profile-values import call in several steps: it admits the caller, loads the
 * referenced document from ucm_documents and splits its non-empty lines at unescaped pipes. It
 * then passes the header and the remaining lines to TableRows.apply and returns the counts and
 * error lines as the escaped result text of a SOAP response. A missing document or any exception
 * becomes a SOAP fault instead.
 */
package jaltenix.stubs.oraclecloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the import/export files SOAP service (fndAppCoreServices/FndManageImportExportFilesService,
 * Basic auth) with its operation processUserProfileValuesFile: the UCM document userProfilesFileID, a
 * pipe-delimited file (backslash escapes) whose first line names the attributes, is applied to
 * FND_PROFILE_OPTION_VALUES (see TableRows). The result is the import log: the outcome, the counts
 * and a line per failed row.
 */
final class ImportExportFilesHandler implements HttpHandler
{
    private static final String NAMESPACE = "http://xmlns.oracle.com/oracle/apps/fnd/applcore/webservices/types/";
    private final OracleCloudStandIn mStandIn;

    ImportExportFilesHandler(OracleCloudStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String body = Exchanges.body(pExchange);
        try (Connection connection = mStandIn.getConnection())
        {
            if (!Exchanges.isAdmitted(connection, pExchange, "processUserProfileValuesFile"))
            {
                return;
            }
            String content;
            try (PreparedStatement ps = connection.prepareStatement("SELECT content FROM ucm_documents WHERE document_id = ?"))
            {
                ps.setLong(1, Long.parseLong(Exchanges.element(body, "userProfilesFileID").trim()));
                try (ResultSet rs = ps.executeQuery())
                {
                    if (!rs.next())
                    {
                        Exchanges.fault(pExchange, "No document " + Exchanges.element(body, "userProfilesFileID"));
                        return;
                    }
                    content = new String(rs.getBytes(1), StandardCharsets.UTF_8);
                }
            }
            List<List<String>> lines = content.lines().filter(l -> !l.isEmpty()).map(ImportExportFilesHandler::split).toList();
            TableRows.Result result = TableRows.apply(connection, "fnd_profile_option_values", lines.get(0), lines.subList(1, lines.size()));
            String log = (result.errorLines().isEmpty() ? "Import process completed successfully" : "Import process completed with errors")
                         + "\nINFO: Total records processed:" + (lines.size() - 1)
                         + "\nINFO: New records inserted:" + result.inserted() + "\nINFO: Records updated:" + result.updated()
                         + "\nINFO: Error count:" + result.errorLines().size() + result.errorLines().stream().map(l -> "\n" + l).reduce("", String::concat);
            Exchanges.soap(pExchange, "<ns0:processUserProfileValuesFileResponse xmlns:ns0=\"" + NAMESPACE + "\"><ns0:result>"
                                      + Exchanges.escape(log) + "</ns0:result></ns0:processUserProfileValuesFileResponse>");
        }
        catch (Exception e)
        {
            Exchanges.fault(pExchange, e.getMessage());
        }
    }

    /**
     * The values of a line split at unescaped "|", a backslash escaping the next character.
     */
    private static List<String> split(String pLine)
    {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < pLine.length(); i++)
        {
            char c = pLine.charAt(i);
            if (c == '\\' && i + 1 < pLine.length())
            {
                value.append(pLine.charAt(++i));
            }
            else if (c == '|')
            {
                values.add(value.toString());
                value.setLength(0);
            }
            else
            {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }
}
