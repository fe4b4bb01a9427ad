/*
 * Sends a runReport SOAP request to a BI Publisher endpoint by HTTP POST and returns the report's
 * rows as a Stream, retrying socket-level connection failures. streamBIReportOutput picks one of
 * two envelopes and header sets from the authentication mode, then opens the connection and sends
 * the request. getResponseStream unwraps gzip or deflate bodies. streamAndDecodeReport then scans
 * the SOAP reply with StAX up to reportBytes, and XmlTextInputStream feeds that element's text
 * through a Base64 decoder and two filtering wrappers into an XMLStreamer that maps each ROW. The
 * connection and response stream stay open while rows are read, and are released only when the
 * caller closes the returned Stream.
 */
package jaltenix.css.oracle.cloud.environment.bi;

import jaltenix.css.core.util.XMLStreamer;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ffi.auth.BasicAuthInput;
import jaltenix.ffi.auth.oci.OCIAuthentication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class BiPublisherReportRequestStream {
    private static final FlexLogger LOG = FlexLogger.getLogger(BiPublisherReportRequestStream.class.getName());
    /**
     * Counts total attempts, not extra retries: 3 means the first try plus at most two retries.
     */
    private static final int MAX_CONNECTION_RETRIES = 3;
    /**
     * Shared by every instance and set on each HTTPS connection, wrapping the JVM's default SSL
     * socket factory.
     */
    private static final SSLSocketFactory KEEP_ALIVE_SSL_FACTORY = new KeepAliveSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    private final String mUrl;
    private final OCIAuthentication mOCIAuthentication;

    /**
     * The URL is not checked here; a malformed URL fails on the first attempt in
     * streamBIReportOutput and is not retried, because MalformedURLException is not
     * socket-related.
     */
    public BiPublisherReportRequestStream(String url, OCIAuthentication pOCIAuthentication) {
        mUrl = url;

        // A non-null input is required because buildSoapRequest later casts it to BasicAuthInput
        // whenever API authentication is off.
        if (pOCIAuthentication == null || pOCIAuthentication.getAuthenticationInput() == null)
            throw new FlexRuntimeException("Oracle Cloud Authentication Details are required.");

        mOCIAuthentication = pOCIAuthentication;
    }

    public <T> Stream<T> streamBIReportOutput(String pReportPath, String pSql,
                                              XMLStreamer.RowMapper<T> pRowMapper) throws Exception {
        final String methodName = "streamBIReportOutput";

        // This one flag selects both the envelope format and the Content-Type/SOAPAction headers,
        // so the two must change together.
        final boolean apiAuth = mOCIAuthentication.isApiAuthentication();

        String inputBody = apiAuth
                ? buildExternalReportWssSoapRequest(pReportPath, pSql)
                : buildSoapRequest(pReportPath, pSql);
        // Encoded once, outside the loop, so every attempt sends identical bytes and the fixed
        // streaming length below matches what is written.
        byte[] inputBodyBytes = inputBody.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = null;
        InputStream responseStream = null;
        Exception lastException = null;

        // Retry loop for connection establishment and success HTTP 200 response code.
        // Note: Failed HTTP codes are not retry.
        for (int attempt = 1; attempt <= MAX_CONNECTION_RETRIES; attempt++) {
            try {
                // Each attempt opens a fresh connection, because a failed one is disconnected in
                // the catch block and cannot be reused.
                conn = (HttpURLConnection) new URL(mUrl).openConnection();

                if (conn instanceof HttpsURLConnection)
                    ((HttpsURLConnection) conn).setSSLSocketFactory(KEEP_ALIVE_SSL_FACTORY);

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                if (apiAuth) {
                    // SOAP 1.2 carries the action as a Content-Type parameter, while the SOAP 1.1
                    // envelope below needs the separate SOAPAction header.
                    conn.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8;action=\"runReport\"");
                } else {
                    conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
                    conn.setRequestProperty("SOAPAction", "runReport");
                }

                // Fetched on every attempt rather than cached outside the loop.
                conn.setRequestProperty("Authorization", mOCIAuthentication.getAuthorizationHeader());
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setConnectTimeout(30000);
                // The 300000 ms read timeout bounds each socket read, including reads made later
                // while the caller consumes rows; connecting is bounded at 30 s.
                conn.setReadTimeout(300000);
                // Sends a Content-Length instead of buffering the body; writing a different number
                // of bytes than declared makes the write fail.
                conn.setFixedLengthStreamingMode(inputBodyBytes.length);

                conn.connect();
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(inputBodyBytes);
                }
                int responseCode = conn.getResponseCode();
                responseStream = getResponseStream(conn);
                // Any non-200 status throws a plain RuntimeException with no cause, which
                // isRetryableException rejects, so an HTTP 500 fails on the first attempt with the
                // server's body in the message; other 2xx codes also end up here.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Read entire error body BEFORE disconnecting
                    String errorBody = responseStream != null ? readAll(responseStream) : "(no response body)";
                    throw new RuntimeException("HTTP " + responseCode + " Error Response:\n" + errorBody);
                }

                if (responseStream == null)
                    throw new RuntimeException("HTTP " + responseCode + " returned no response stream");

                // Leaves conn and responseStream set for use after the loop.
                break;

            } catch (Exception e) {
                lastException = e;
                if (conn != null) {
                    // Disconnecting and clearing conn keeps a failed attempt's connection from
                    // leaking into the next attempt or the error path.
                    conn.disconnect();
                    conn = null;
                }

                // Retry if transient connection issue and more attempts remain, no retry on break and other cases.
                if (attempt < MAX_CONNECTION_RETRIES && isRetryableException(e)) {
                    LOG.logWarning(methodName, e, "Connection attempt {0}/{1} failed, retrying...", attempt, MAX_CONNECTION_RETRIES);
                    FlexCommonUtils.sleep(1000L);
                } else {
                    // Rethrows the original exception, so non-retryable failures surface
                    // unchanged.
                    throw e;
                }
            }
        }

        if (responseStream == null)
            throw (lastException != null)
                    ? lastException
                    : new RuntimeException("Failed to establish connection after " + MAX_CONNECTION_RETRIES + " attempts");

        // Capture for lambda
        final HttpURLConnection finalConn = conn;
        final InputStream finalResponseStream = responseStream;

        Stream<T> resultStream;
        try {
            // If parsing fails before the stream exists, no onClose handler will ever run, so the
            // response stream and connection are released here before rethrowing.
            resultStream = streamAndDecodeReport(responseStream, pRowMapper);
        } catch (Exception e) {
            try {
                finalResponseStream.close();
            } catch (IOException ignored) {
            }
            finalConn.disconnect();
            throw e;
        }

        // Runs only when the caller closes the Stream, for example with try-with-resources; an
        // unclosed Stream keeps the HTTP connection open.
        return resultStream.onClose(() -> {
            try {
                finalResponseStream.close();
                finalConn.disconnect();
            } catch (IOException ignored) {
            }
        });
    }

    /**
     * Walks the whole cause chain, so an IOException wrapping a SocketException still counts as
     * retryable.
     */
    private boolean isRetryableException(Throwable e) {
        // Socket-level issues that happen before HTTP response
        if (e instanceof SocketException) return true;
        // Checked separately because SocketTimeoutException is an InterruptedIOException, not a
        // SocketException subclass.
        if (e instanceof SocketTimeoutException) return true;

        // Recursive cause check
        if (e.getCause() != null)
            return isRetryableException(e.getCause());

        return false;
    }

    private InputStream getResponseStream(HttpURLConnection conn) throws IOException {
        final String methodName = "getResponseStream";

        // Asking again is cheap; HttpURLConnection caches the status after the first call.
        int status = conn.getResponseCode();

        // getInputStream throws for error statuses, so non-2xx bodies come from getErrorStream,
        // which may be null when the server sent no body.
        InputStream responseStream = (status >= 200 && status < 300)
                ? conn.getInputStream()
                : conn.getErrorStream();

        if (responseStream == null) {
            LOG.logWarning(methodName, "No response stream available for HTTP status {0}", status);
            return null;
        }

        InputStream decodedStream = responseStream;
        String encoding = conn.getContentEncoding();

        try {
            // Substring matching also accepts values like "x-gzip"; deflate is handled even though
            // only gzip is requested.
            if (encoding != null && encoding.contains("gzip")) {
                // The GZIPInputStream constructor reads the gzip header at once, so a body that is
                // not really gzip fails here; InflaterInputStream reads nothing at construction.
                // The mark covers the fixed 10-byte gzip header so the fallback can rewind.
                responseStream = new BufferedInputStream(responseStream);
                // Wrapping in BufferedInputStream is what makes mark and reset available, since
                // the raw connection stream may not support them.
                responseStream.mark(10);
                decodedStream = new GZIPInputStream(responseStream);
            } else if (encoding != null && encoding.contains("deflate")) {
                decodedStream = new InflaterInputStream(responseStream);
            }
        } catch (ZipException e) {
            // Response says it is compressed but isn't

            LOG.logSevere(methodName, e, "ResponseStream encoding mismatch - falling back to unencoded stream");
            // Rewinds to the marked start, so the caller receives the body with none of its bytes
            // lost to the failed header check.
            responseStream.reset();
            return responseStream;
        }

        return decodedStream;
    }

    /**
     * Builds the SOAP request with parameters properly escaped
     */
    private String buildSoapRequest(String reportPath, String sql) {
        // Any other authentication input type fails here with a ClassCastException.
        BasicAuthInput basicAuth = (BasicAuthInput) mOCIAuthentication.getAuthenticationInput();
        final String username = basicAuth.getUsername();
        final String password = basicAuth.getPassword();

        // The placeholders are filled in order: report path, SQL, user name, password, each
        // escaped first.
        return """
                 <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
                                  xmlns:rep="http://xmlns.oracle.com/oxp/service/v2">
                  <soapenv:Header/>
                  <soapenv:Body>
                    <rep:runReport>
                      <rep:reportRequest>
                        <rep:reportAbsolutePath>%s</rep:reportAbsolutePath>
                        <rep:byPassCache>true</rep:byPassCache>
                        <rep:attributeFormat>xml</rep:attributeFormat>
                        <rep:sizeOfDataChunkDownload>-1</rep:sizeOfDataChunkDownload>
                        <rep:parameterNameValues>
                          <rep:listOfParamNameValues>
                            <rep:item>
                              <rep:name>sql</rep:name>
                              <rep:values>
                                <rep:item>%s</rep:item>
                              </rep:values>
                            </rep:item>
                          </rep:listOfParamNameValues>
                        </rep:parameterNameValues>
                      </rep:reportRequest>
                      <rep:userID>%s</rep:userID>
                      <rep:password>%s</rep:password>
                    </rep:runReport>
                  </soapenv:Body>
                </soapenv:Envelope>
                """
                .formatted(escapeXMLInputParam(reportPath), escapeXMLInputParam(sql),
                        escapeXMLInputParam(username), escapeXMLInputParam(password));
    }

    /**
     * Builds a SOAP 1.2 request for external report WSS endpoints.
     */
    private String buildExternalReportWssSoapRequest(String reportPath, String sql) {
        // No credentials go in this envelope; authentication relies only on the Authorization
        // header set on the connection.
        return """
                 <soapenv:Envelope xmlns:soapenv="http://www.w3.org/2003/05/soap-envelope"
                                  xmlns:pub="http://xmlns.oracle.com/oxp/service/PublicReportService">
                  <soapenv:Header/>
                  <soapenv:Body>
                    <pub:runReport>
                      <pub:reportRequest>
                        <pub:reportAbsolutePath>%s</pub:reportAbsolutePath>
                        <pub:byPassCache>true</pub:byPassCache>
                        <pub:attributeFormat>xml</pub:attributeFormat>
                        <pub:sizeOfDataChunkDownload>-1</pub:sizeOfDataChunkDownload>
                        <pub:parameterNameValues>
                          <pub:item>
                            <pub:name>sql</pub:name>
                            <pub:values>
                              <pub:item>%s</pub:item>
                            </pub:values>
                          </pub:item>
                        </pub:parameterNameValues>
                      </pub:reportRequest>
                      <pub:appParams></pub:appParams>
                    </pub:runReport>
                  </soapenv:Body>
                </soapenv:Envelope>
                """
                .formatted(escapeXMLInputParam(reportPath), escapeXMLInputParam(sql));
    }

    /**
     * Escapes XML special characters in input parameters.
     */
    private String escapeXMLInputParam(String input) {
        // A null value yields an empty element rather than the text "null".
        if (input == null) return "";

        // "&" must be replaced first; otherwise the "&" in "&lt;" would be escaped again to
        // "&amp;lt;".
        return input
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Parses the SOAP response using STAX and streams the rows of the report.
     * <p>
     * The base64-encoded <reportBytes> content is decoded on the fly and fed
     * directly into a streaming XML reader.
     * </p>
     */
    protected <T> Stream<T> streamAndDecodeReport(InputStream soapStream, XMLStreamer.RowMapper<T> mapper) throws Exception {
        // A new factory per call; external entities and DTDs are disabled on this outer SOAP
        // parser.
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        final XMLStreamReader reader = factory.createXMLStreamReader(soapStream);

        // Skips every event until the first reportBytes start tag; later elements of the reply are
        // never read.
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT &&
                    "reportBytes".equals(reader.getLocalName())) {

                // The Base64 decoder pulls characters from the shared reader on demand, so the
                // encoded report is never held whole in memory.
                InputStream decodedStream = Base64.getDecoder().wrap(new XmlTextInputStream(reader));

                // Sanitize the decoded report XML before parsing
                final InputStream safeStream = new BiReportXmlSanitizingStream(new ReplaceEntitiesStream(decodedStream));

                // Decoded XML stream is now fed directly into a streaming XML reader.
                return new XMLStreamer("ROW")
                        .processXmlStream(safeStream, mapper);

            }
        }

        // Reached when the reply ends without reportBytes, such as a successful HTTP response
        // carrying a different SOAP body.
        throw new FlexRuntimeException("No <reportBytes> element found in SOAP response");
    }

    /**
     * Line breaks are normalized to "\n", and the stream is closed by try-with-resources before
     * the caller disconnects.
     */
    private static String readAll(InputStream is) throws IOException {
        if (is == null) return "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
            return sb.toString();
        }
    }

    /**
     * Adapter that streams CHARACTERS events from an XMLStreamReader
     * as a continuous byte stream until </reportBytes> is reached.
     */
    private static class XmlTextInputStream extends InputStream {
        /**
         * Shares the outer parser, so every read advances the SOAP parser's position as well.
         */
        private final XMLStreamReader reader;
        private byte[] buffer = null;
        private int pos = 0;

        XmlTextInputStream(XMLStreamReader reader) {
            this.reader = reader;
        }

        @Override
        public int read() throws IOException {
            // Refills once the current chunk is used up; for text "QUJD", four reads return its
            // bytes before the next refill.
            if (buffer == null || pos >= buffer.length) {
                if (!fillBuffer()) return -1; // EOF
            }
            // Masking keeps byte 0xFF as 255 instead of -1, which callers would take as end of
            // stream.
            return buffer[pos++] & 0xFF; // Keep this unsigned
        }

        private boolean fillBuffer() throws IOException {
            try {
                while (reader.hasNext()) {
                    int event = reader.next();
                    if (event == XMLStreamConstants.CHARACTERS) {
                        final String text = reader.getText();
                        // A parser may split one text node into several CHARACTERS events; each
                        // becomes its own buffer, and empty ones are skipped so read never indexes
                        // an empty array.
                        if (text != null && !text.isEmpty()) {
                            // Base64 text is ASCII, so this yields one byte per character.
                            buffer = text.getBytes(StandardCharsets.UTF_8);
                            pos = 0;
                            return true;
                        }
                    } else if (event == XMLStreamConstants.END_ELEMENT &&
                            "reportBytes".equals(reader.getLocalName())) {
                        // The closing tag ends the byte stream; comments and other events inside
                        // the element are ignored.
                        return false; // EOF on </reportBytes>
                    }
                }
                return false;
            } catch (Exception e) {
                // Wraps parser errors so the InputStream contract of throwing only IOException
                // holds.
                throw new IOException(e);
            }
        }
    }
}
