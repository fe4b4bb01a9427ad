package jaltenix.stubs.oracleebsweb;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Forms servlet of an EBS instance (GET /forms/frmservlet), called by the Java
 * Web Start stand-in with the URL of the user's ICX_FORMS_LAUNCHER profile: its query names the
 * record file and the playback file ("record=X play=Y", the space encoded). The playback file
 * $FORMS_TRACE_DIR/Y is played by the Forms runtime stand-in ({@link FormsPlayer}) on the EBS
 * database, which writes what it played to $FORMS_TRACE_DIR/X. The folder is the environment
 * variable FORMS_TRACE_DIR of this process, else the system property of that name.
 */
final class FormsServletHandler implements HttpHandler
{
    private static final Pattern FILE = Pattern.compile("(?:^|[&\\s])(record|play)=([\\w.-]+)");

    private final OracleEbsWebStandIn mStandIn;

    FormsServletHandler(OracleEbsWebStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    static Path traceDirectory()
    {
        String folder = System.getenv("FORMS_TRACE_DIR");
        return Path.of(folder != null ? folder : System.getProperty("FORMS_TRACE_DIR", ""));
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String query = URLDecoder.decode(String.valueOf(pExchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
        String record = null;
        String play = null;
        Matcher file = FILE.matcher(query);
        while (file.find())
        {
            if (file.group(1).equals("record"))
            {
                record = file.group(2);
            }
            else
            {
                play = file.group(2);
            }
        }
        Path folder = traceDirectory();
        String answer;
        int status = 200;
        if (record == null || play == null || !Files.isRegularFile(folder.resolve(play)))
        {
            status = 404;
            answer = "No playback file: " + query;
        }
        else
        {
            try (Connection connection = mStandIn.getConnection())
            {
                answer = "Played " + new FormsPlayer(connection).play(folder.resolve(play), folder.resolve(record)) + " commands of " + play;
            }
            catch (Exception e)
            {
                status = 500;
                answer = String.valueOf(e);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        pExchange.sendResponseHeaders(status, body.length);
        pExchange.getResponseBody().write(body);
        pExchange.close();
    }
}
