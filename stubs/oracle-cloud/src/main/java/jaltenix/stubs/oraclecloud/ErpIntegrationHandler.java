package jaltenix.stubs.oraclecloud;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the ERP integration REST resource (POST fscmRestApi/resources/latest/erpintegrations,
 * Basic auth) with its operation uploadFileToUCM: the document (DocumentContent, base64) is stored
 * in UCM_DOCUMENTS with its name, type and account; the answer (201) carries its DocumentId.
 */
final class ErpIntegrationHandler implements HttpHandler
{
    private final OracleCloudStandIn mStandIn;

    ErpIntegrationHandler(OracleCloudStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String body = Exchanges.body(pExchange);
        try (Connection connection = mStandIn.getConnection())
        {
            if (!Exchanges.isBasicUser(connection, pExchange))
            {
                Exchanges.respond(pExchange, 401, "application/json", "{\"title\":\"Unauthorized\"}");
                return;
            }
            if (!"uploadFileToUCM".equals(field(body, "OperationName")))
            {
                Exchanges.respond(pExchange, 400, "application/json", "{\"title\":\"Unknown OperationName\"}");
                return;
            }
            try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO ucm_documents (file_name, content_type, document_account, content) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
            {
                ps.setString(1, field(body, "FileName"));
                ps.setString(2, field(body, "ContentType"));
                ps.setString(3, field(body, "DocumentAccount"));
                ps.setBytes(4, Base64.getDecoder().decode(field(body, "DocumentContent")));
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys())
                {
                    keys.next();
                    Exchanges.respond(pExchange, 201, "application/json",
                                      "{\"OperationName\":\"uploadFileToUCM\",\"DocumentId\":\"" + keys.getLong(1) + "\"}");
                }
            }
        }
        catch (Exception e)
        {
            Exchanges.respond(pExchange, 500, "application/json", "{\"title\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
        }
    }

    /**
     * The string value of a top-level field of the JSON body (its values hold no quotes or escapes).
     */
    private static String field(String pJson, String pName)
    {
        // Each field is read by a pattern over the raw text, not by a JSON parser as the real REST
        // service uses, so the first match anywhere is taken, even one inside a nested object, and
        // a value with an escaped quote or other escape gives null or a cut-off value.
        Matcher matcher = Pattern.compile("\"" + pName + "\"\\s*:\\s*\"([^\"]*)\"").matcher(pJson);
        return matcher.find() ? matcher.group(1) : null;
    }
}
