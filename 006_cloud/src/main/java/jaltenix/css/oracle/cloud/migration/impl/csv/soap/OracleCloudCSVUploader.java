/*
 * Sends one SOAP POST to the setup CSV import service of the environment and returns the outcome.
 * The envelope carries the object name, the file name (the name plus .zip) and the base64 zip; the
 * URL and authorisation come from the inherited getFullUrl and getAuthHeader. The reply is decoded
 * by getResponseStream according to its Content-Encoding header and parsed namespace-aware. Its
 * status, log and summary elements are then copied into a MigrationUploadResponseObject. Every
 * failure leaves as MigrationAPIException.
 */
package jaltenix.css.oracle.cloud.migration.impl.csv.soap;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.OracleCloudHTTPRequest;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Uploads a zipped setup CSV package (base64) to the setup data import service and reads the
 * import's status and log from the reply.
 */
public class OracleCloudCSVUploader extends OracleCloudHTTPRequest
{
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudCSVUploader.class.getName());

	private static final String SERVICE_PATH = "/fsmService/SetupCsvImportService";
	private static final String SOAP_ACTION = "importSetupCsvPackage";
	/**
	 * The same namespace is the typ prefix in the request and the namespace used to find status,
	 * log and summary in the reply, so changing it affects both directions.
	 */
	private static final String TYPES_NAMESPACE = "http://xmlns.oracle.com/apps/setup/csvimport/types/";
	private static final String DETAILS_NAME = "CSV Upload Details";

	public OracleCloudCSVUploader(OracleCloudEnvironment pEnvironment) {
		super(pEnvironment);
	}

	/**
	 * Status is SUCCESS only when the reply's status element says SUCCESS. A status code of 400 or
	 * more throws with the fault text.
	 */
	public MigrationUploadResponseObject upload(MigrationObject pMigrationObject, String pBase64ZipContent) {
		final String methodName = "upload";
		LOG.logFinerEntering(methodName, pMigrationObject.getName());
		// Only the name and file name are escaped; the base64 alphabet (letters, digits, +, / and
		// =) has no &, < or >, so the content can go in as it is.
		String body = """
				<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:typ="%s">
				<soapenv:Header/>
				<soapenv:Body>
				<typ:importSetupCsvPackage>
				<typ:businessObject>%s</typ:businessObject>
				<typ:fileName>%s</typ:fileName>
				<typ:content>%s</typ:content>
				</typ:importSetupCsvPackage>
				</soapenv:Body>
				</soapenv:Envelope>""".formatted(TYPES_NAMESPACE, escape(pMigrationObject.getName()), escape(pMigrationObject.getName() + ".zip"), pBase64ZipContent);
		var request = HttpRequest.newBuilder()
								 .uri(URI.create(getFullUrl(SERVICE_PATH)))
								 .POST(HttpRequest.BodyPublishers.ofString(body))
								 .header("Content-Type", "text/xml;charset=UTF-8")
								 .header("SOAPAction", SOAP_ACTION)
								 .header("Accept-Encoding", "gzip")
								 .header("Authorization", getAuthHeader())
								 .build();
		try {
			// A new HttpClient is created for each upload; the body is taken as a stream so it can
			// be decoded before parsing.
			var response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofInputStream());
			Document doc;
			// A reply without Content-Encoding passes an empty string to getResponseStream.
			try (InputStream in = getResponseStream(response.body(), response.headers().firstValue("Content-Encoding").orElse(""))) {
				var factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is required for the getElementsByTagNameNS lookups; without
				// it they find no status, log or summary elements.
				factory.setNamespaceAware(true);
				// External DTD and schema access are disabled for the reply parser.
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				doc = factory.newDocumentBuilder().parse(in);
			}
			// The reply is parsed before the status is checked, so an error body that is not XML
			// surfaces as a wrapped parse exception instead of this message. A missing faultstring
			// appears as null in the text.
			if (response.statusCode() >= 400) {
				throw new MigrationAPIException(String.format("Error %s occurred in soap call, fault details = %s", response.statusCode(), text(doc, null, "faultstring")));
			}
			String status = text(doc, TYPES_NAMESPACE, "status");
			MigrationUploadResponseObject result = new MigrationUploadResponseObject();
			result.setUploadDetailsName(DETAILS_NAME);
			// The status is trimmed and compared without case, so " success " counts as SUCCESS; a
			// missing status or any other value gives ERROR.
			result.setStatus(status != null && "SUCCESS".equalsIgnoreCase(status.trim()) ? "SUCCESS" : "ERROR");
			// A log or summary element that is missing leaves the matching field null.
			result.setDetailedLogs(text(doc, TYPES_NAMESPACE, "log"));
			result.setUserLogs(text(doc, TYPES_NAMESPACE, "summary"));
			LOG.logFinerExiting(methodName, result.getStatus());
			return result;
		} catch (InterruptedException pE) {
			// Restores the interrupt flag that send cleared, so callers further up still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new MigrationAPIException(pE);
		} catch (MigrationAPIException pE) {
			throw pE;
		} catch (Exception pE) {
			throw new MigrationAPIException(pE);
		}
	}

	/**
	 * Returns the text of the first matching element, or null when there is none. With a namespace
	 * the match is on namespace and local name; without one it is on the tag name.
	 */
	private static String text(Document pDocument, String pNamespace, String pName) {
		var nodes = pNamespace == null ? pDocument.getElementsByTagName(pName) : pDocument.getElementsByTagNameNS(pNamespace, pName);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	/**
	 * A null value becomes an empty string. The & is replaced first, so the entities added
	 * afterwards are not escaped again.
	 */
	private static String escape(String pValue) {
		return pValue == null ? "" : pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
