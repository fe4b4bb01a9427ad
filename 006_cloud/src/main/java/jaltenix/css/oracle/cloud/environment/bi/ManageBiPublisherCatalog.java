/*
 * Makes sure the shared folders, the generic data model and the generic report exist in the BI
 * Publisher catalog, creating only what is missing. ensureGenericReportAndDataModelExist checks
 * each path with objectExist and creates the folders first, then the data model, then the report
 * that points at it. Each step goes through call, which wraps one SOAP operation with the basic
 * credentials and posts it to the CatalogService URL. Objects are uploaded as base64 of a
 * one-entry zip.
 */
package jaltenix.css.oracle.cloud.environment.bi;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ffi.auth.BasicAuthInput;
import jaltenix.ffi.auth.oci.OCIAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Creates, through the BI Publisher catalog service, the generic data model and report that every
 * environment query runs through. The data model decodes the base64 "sql" parameter (see
 * {@link FusionSQLEncoder}) and returns the statement's rows as ROW elements.
 */
public class ManageBiPublisherCatalog {
    private static final String CLZ_NAM = ManageBiPublisherCatalog.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Parent before child: createFolder runs in this order, so a folder's parent already exists
     * when the folder is created.
     */
    private static final String[] FOLDERS = {"/Custom/Jaltenix", "/Custom/Jaltenix/Common"};
    private static final String DATA_MODEL_PATH = "/Custom/Jaltenix/Common/Generic Data Model";
    private static final String REPORT_PATH = "/Custom/Jaltenix/Common/Generic Report";
    /**
     * Reads the boolean from objectExistReturn with or without a namespace prefix, so
     * <ns2:objectExistReturn>true< gives true.
     */
    private static final Pattern RETURN_PATTERN = Pattern.compile("<(?:\\w+:)?objectExistReturn>\\s*(\\w+)\\s*<");

    /**
     * The data set turns the base64 sql parameter back into text, runs it through
     * dbms_xmlgen.getxmltype and returns the rows as one ROWSET value selected from dual.
     */
    private static final String DATA_MODEL_XML = """
            <?xml version="1.0" encoding="UTF-8"?>
            <dataModel xmlns="http://xmlns.oracle.com/oxp/xmlp" version="2.0" defaultDataSourceRef="ApplicationDB_FSCM">
               <dataProperties>
                  <property name="include_parameters" value="false"/>
                  <property name="include_null_Element" value="true"/>
               </dataProperties>
               <dataSets>
                  <dataSet name="DATA" type="complex">
                     <sql dataSourceRef="ApplicationDB_FSCM"><![CDATA[select dbms_xmlgen.getxmltype(utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(:sql)))) as ROWSET from dual]]></sql>
                  </dataSet>
               </dataSets>
               <parameters>
                  <parameter name="sql" dataType="xsd:string" rowPlacement="1">
                     <input label="sql"/>
                  </parameter>
               </parameters>
            </dataModel>
            """;

    /**
     * Links the report to the data model by its catalog path plus .xdm, the same path objectExist
     * checks before upload.
     */
    private static final String REPORT_XML = """
            <?xml version="1.0" encoding="UTF-8"?>
            <report xmlns="http://xmlns.oracle.com/oxp/xmlp" version="2.0" dataModel="true" useBipParameters="true">
               <dataModel url="%s.xdm"/>
               <parameters paramPerLine="3" style="2">
                  <parameter id="sql" defaultValue="" dataType="xsd:string" label="sql"/>
               </parameters>
               <templates default=""/>
            </report>
            """.formatted(DATA_MODEL_PATH);

    private final String mServiceUrl;
    private final OCIAuthentication mAuthentication;

    public ManageBiPublisherCatalog(String pUrl, OCIAuthentication pAuthentication) {
        // pUrl is the server base URL, and the catalog v2 service path is appended to it.
        mServiceUrl = pUrl + "/xmlpserver/services/v2/CatalogService";
        mAuthentication = pAuthentication;
    }

    /**
     * Objects already in the catalog are left as they are, so calling this again changes nothing.
     */
    public void ensureGenericReportAndDataModelExist() throws IOException {
        final String methodName = "ensureGenericReportAndDataModelExist";
        LOG.logFinerEntering(methodName, mServiceUrl);
        for (String folder : FOLDERS) {
            if (!objectExist(folder)) {
                call("createFolder", "<v2:folderAbsolutePath>" + escape(folder) + "</v2:folderAbsolutePath>");
            }
        }
        // Data model before report, since the report refers to the data model's path.
        if (!objectExist(DATA_MODEL_PATH + ".xdm")) {
            LOG.logInfo(methodName, "Creating {0}", DATA_MODEL_PATH);
            uploadObject(DATA_MODEL_PATH, "xdmz", "_datamodel.xdm", DATA_MODEL_XML);
        }
        if (!objectExist(REPORT_PATH + ".xdo")) {
            LOG.logInfo(methodName, "Creating {0}", REPORT_PATH);
            uploadObject(REPORT_PATH, "xdoz", "_report.xdo", REPORT_XML);
        }
        LOG.logFinerExiting(methodName);
    }

    private boolean objectExist(String pPath) throws IOException {
        String response = call("objectExist", "<v2:reportObjectAbsolutePath>" + escape(pPath) + "</v2:reportObjectAbsolutePath>");
        Matcher matcher = RETURN_PATTERN.matcher(response);
        // A response without the element counts as absent, so the object is then created.
        return matcher.find() && Boolean.parseBoolean(matcher.group(1));
    }

    private void uploadObject(String pPath, String pObjectType, String pEntryName, String pContent) throws IOException {
        // The zip is built in memory; closing the ZipOutputStream writes the zip's central
        // directory, which has to happen before toByteArray is read.
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry(pEntryName));
            zip.write(pContent.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // Only the path is escaped; the object type (xdmz or xdoz) and the base64 payload hold no
        // XML special characters.
        call("uploadObject", "<v2:reportObjectAbsolutePathURL>" + escape(pPath) + "</v2:reportObjectAbsolutePathURL>"
                + "<v2:objectType>" + pObjectType + "</v2:objectType>"
                + "<v2:objectZippedData>" + Base64.getEncoder().encodeToString(zipBytes.toByteArray()) + "</v2:objectZippedData>");
    }

    /**
     * Sends one catalog operation with the basic credentials in the body and returns the response
     * body. A status other than 200 throws with the body as message.
     */
    private String call(String pOperation, String pParameters) throws IOException {
        // The authentication input is cast to BasicAuthInput, so any other input type throws
        // ClassCastException here.
        BasicAuthInput basicAuth = (BasicAuthInput) mAuthentication.getAuthenticationInput();
        // %1$s is used twice, for the opening and the closing operation element; pParameters goes
        // in as raw XML, so callers escape their own values.
        String body = """
                <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:v2="http://xmlns.oracle.com/oxp/service/v2">
                <soapenv:Header/>
                <soapenv:Body><v2:%1$s>%2$s<v2:userID>%3$s</v2:userID><v2:password>%4$s</v2:password></v2:%1$s></soapenv:Body>
                </soapenv:Envelope>""".formatted(pOperation, pParameters, escape(basicAuth.getUsername()),
                escape(basicAuth.getPassword()));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(mServiceUrl).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            conn.setRequestProperty("SOAPAction", pOperation);
            // Credentials travel both in the SOAP body and in this Authorization header.
            conn.setRequestProperty("Authorization", mAuthentication.getAuthorizationHeader());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(120000);
            // Fixed-length streaming is given the byte count of the UTF-8 body, not its character
            // count.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }
            int status = conn.getResponseCode();
            // On an error status the error stream is read instead; it may be null, and the body is
            // then empty.
            InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + pOperation + ": " + response);
            }
            return response;
        } finally {
            // The connection is released in every case, including when a non-200 status throws.
            conn.disconnect();
        }
    }

    /**
     * Escapes only &, < and > for element text; null becomes empty, and a&b gives a&amp;b.
     */
    private static String escape(String pValue) {
        if (pValue == null) {
            return "";
        }
        return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
