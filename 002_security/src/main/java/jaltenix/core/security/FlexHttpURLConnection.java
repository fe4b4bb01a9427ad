/*
 * Wraps a java.net.HttpURLConnection for calls with a fixed set of methods and reads the whole
 * response as UTF-8 text or JSON. A caller sets the method and headers (and setDoOutput before
 * getOutputStream to send a body), then reads the code or body, and ends with disconnect.
 */
package jaltenix.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * An HTTP connection to another application of the server registry.
 */
public class FlexHttpURLConnection
{
    public enum REST_METHOD
    {
        GET, POST, PUT, PATCH, DELETE
    }

    private final HttpURLConnection mConnection;

    public FlexHttpURLConnection(URL pURL) throws IOException
    {
        // Opening does not connect yet; the cast needs an http or https URL.
        mConnection = (HttpURLConnection) pURL.openConnection();
    }

    public void setRequestMethod(REST_METHOD pMethod) throws IOException
    {
        mConnection.setRequestMethod(pMethod.name());
    }

    public void setRequestProperty(String pKey, String pValue)
    {
        mConnection.setRequestProperty(pKey, pValue);
    }

    public void setDoOutput()
    {
        mConnection.setDoOutput(true);
    }

    public OutputStream getOutputStream() throws IOException
    {
        return mConnection.getOutputStream();
    }

    public void connect() throws IOException
    {
        mConnection.connect();
    }

    public int getResponseCode() throws IOException
    {
        return mConnection.getResponseCode();
    }

    /**
     * The response body (or error body) as text.
     */
    public String getFullResponse() throws IOException
    {
        // Codes below 400 read the normal stream; 4xx and 5xx read the error stream, which can be
        // null when the server sent no body, giving an empty string. getResponseCode connects
        // first if needed.
        InputStream in = getResponseCode() < 400 ? mConnection.getInputStream() : mConnection.getErrorStream();
        if (in == null)
        {
            return "";
        }
        try (in)
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public JSONObject getFullJson() throws IOException
    {
        String body = getFullResponse();
        // A blank body becomes an empty JSONObject; any other text must be a JSON object, or the
        // org.json parser throws.
        return body.isBlank() ? new JSONObject() : new JSONObject(body);
    }

    public void disconnect()
    {
        mConnection.disconnect();
    }
}
