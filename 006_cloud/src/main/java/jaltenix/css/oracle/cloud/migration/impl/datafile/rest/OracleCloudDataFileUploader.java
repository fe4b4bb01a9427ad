/*
 * Uploads a base64 data file to Oracle Cloud and then starts its import, returning a status and a
 * log summary. upload first posts the content through the REST client to get a document id. It
 * then sends that id in a SOAP envelope to the import service and reads the result text from the
 * reply. The REST client is built in the constructor; the SOAP client stays null unless set, and
 * in that case each import makes a fresh one. The static deriveStatus and deriveUserSummary turn
 * the import log text into the status and short summary kept in DataFileResponse.
 */
package jaltenix.css.oracle.cloud.migration.impl.datafile.rest;

import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.datafile.soap.DataFileSOAPRequest;
import jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest.OracleCloudRESTRequest;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class OracleCloudDataFileUploader {

	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudDataFileUploader.class.getName());

	private static final String UPLOAD_RESOURCE_URL = "fscmRestApi/resources/latest/erpintegrations";
	private static final String DOCUMENT_ACCOUNT = "hcm$/dataloader$/import$";
	private static final String CONTENT_TYPE = "dat";

	private static final String SOAP_ACTION = "processUserProfileValuesFile";
	/**
	 * Captures the digits after an "Error count:" label, in any case and with any spaces before
	 * the colon; deriveStatus reads only the first such match.
	 */
	private static final Pattern ERROR_COUNT_PATTERN = Pattern.compile("Error\\s+count\\s*:(\\d+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Each match is a single log line, since .* stops at a line break, covering the four count
	 * lines such as "INFO: Records updated: 3".
	 */
	private static final Pattern SUMMARY_LINE_PATTERN = Pattern.compile(
			"INFO:\\s*(Total records processed|Error\\s+count|New records inserted|Records updated)\\s*:.*",
			Pattern.CASE_INSENSITIVE);

	public record DataFileResponse(String status, String logs, String userSummary) {

		/**
		 * Builds the summary from the logs, so importViaSOAP only has to pass the status and the
		 * result text.
		 */
		public DataFileResponse(String status, String logs) {
			this(status, logs, deriveUserSummary(logs));
		}

		@Override
		@Nonnull
		public String toString() {
			return String.format("Status: %s; Logs length: %s", status, logs == null ? "null" : logs.length());
		}
	}

	private final OracleCloudEnvironment mEnvironment;
	private OracleCloudRESTRequest mRestRequest;
	private DataFileSOAPRequest mSoapRequest;

	public OracleCloudDataFileUploader(OracleCloudEnvironment pEnvironment) {
		mEnvironment = pEnvironment;
		mRestRequest = new OracleCloudRESTRequest(mEnvironment);
	}

	/**
	 * A null argument is ignored and the current client is kept.
	 */
	public void setRestRequestClient(OracleCloudRESTRequest pRestRequest) {
		if(pRestRequest != null) {
			mRestRequest = pRestRequest;
		}
	}

	public void setSoapRequestClient(DataFileSOAPRequest pSoapRequest) {
		if(pSoapRequest != null) {
			mSoapRequest = pSoapRequest;
		}
	}

	public DataFileResponse upload(String pBase64Content, String pFileName) {
		var methodName = "upload";
		LOG.logFinerEntering(methodName, new Object[]{pFileName});

		// The document id from the upload is the only link between the two calls, so the import
		// can only follow a successful upload.
		var documentId = uploadToUCM(pBase64Content, pFileName);
		LOG.logInfo(methodName, "Uploaded {0} with document id {1}", new Object[]{pFileName, documentId});
		var response = importViaSOAP(documentId);
		LOG.logFinerExiting(methodName, response);
		return response;
	}

	private String uploadToUCM(String pBase64Content, String pFileName) {
		var inputBody = String.format("""
				{
				   "OperationName": "uploadFileToUCM",
				   "DocumentContent": "%s",
				   "FileName": "%s",
				   "ContentType": "%s",
				   "DocumentAccount": "%s"
				}
				""".trim(), pBase64Content, pFileName, CONTENT_TYPE, DOCUMENT_ACCOUNT);

		LOG.logInfo("uploadToUCM", "Uploading {0}...", new Object[]{pFileName});
		var response = mRestRequest.sendRequest(UPLOAD_RESOURCE_URL, "POST", inputBody, "application/json");
		// A null response and an empty DocumentId both end in the exception below, so callers
		// never get an empty id.
		var documentId = response != null ? response.optString("DocumentId", null) : null;
		if(FlexCommonUtils.isEmpty(documentId)) {
			throw new MigrationAPIException("DocumentId was missing from uploadFileToUCM response body");
		}
		return documentId;
	}

	private DataFileResponse importViaSOAP(String pDocumentId) {
		// Without a supplied client, a new DataFileSOAPRequest is built for each import.
		var soapRequest = mSoapRequest != null ? mSoapRequest : new DataFileSOAPRequest(mEnvironment);
		var soapResponse = soapRequest.run(getImportBody(pDocumentId), SOAP_ACTION);

		// Replies of 400 and above are still parsed as XML, so the first faultstring element, if
		// there is one, goes into the message.
		if(soapResponse.statusCode() >= 400) {
			var faultString = extractTextNode(soapResponse.content(), "faultstring");
			throw new MigrationAPIException(String.format("Error %s occurred in soap call, fault details = %s", soapResponse.statusCode(), faultString));
		}

		var resultText = extractResultText(soapResponse.content());
		if(FlexCommonUtils.isEmpty(resultText)) {
			throw new MigrationAPIException("Result was missing from processUserProfileValuesFile response body");
		}

		return new DataFileResponse(deriveStatus(resultText), resultText);
	}

	private String getImportBody(String pDocumentId) {
		//spotless:off
		return """
				<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
				xmlns:typ="http://xmlns.oracle.com/oracle/apps/fnd/applcore/webservices/types/">
				<soapenv:Header/>
				<soapenv:Body>
				<typ:processUserProfileValuesFile>
				<typ:userProfilesFileID>%s</typ:userProfilesFileID>
				</typ:processUserProfileValuesFile>
				</soapenv:Body>
				</soapenv:Envelope>""".formatted(pDocumentId);
		//spotless:on
	}

	@Nullable
	private String extractResultText(Document pDocument) {
		// This lookup relies on the namespace-aware document built by the SOAP client; the second
		// lookup matches only an element whose qualified name is exactly result.
		var resultNodes = pDocument.getElementsByTagNameNS("http://xmlns.oracle.com/oracle/apps/fnd/applcore/webservices/types/", "result");
		if(resultNodes.getLength() > 0) {
			return resultNodes.item(0).getTextContent();
		}
		
		// Fallback just in case namespace parsing doesn't match
		resultNodes = pDocument.getElementsByTagName("result");
		if(resultNodes.getLength() > 0) {
			return resultNodes.item(0).getTextContent();
		}
		
		return null;
	}

	@Nullable
	private String extractTextNode(Document pDocument, String pTagName) {
		var textNode = pDocument.getElementsByTagName(pTagName);
		if(textNode != null && textNode.getLength() > 0) {
			return textNode.item(0).getTextContent();
		}
		return null;
	}

	public static String deriveStatus(String pResultText) {
		if(FlexCommonUtils.isEmpty(pResultText)) {
			return "ERROR";
		}

		// Removing all whitespace lets the success phrase match even when its words are run
		// together.
		var withoutWhitespace = pResultText.replaceAll("\\s+", "").toUpperCase();

		// Check for the explicit success strings. 
		// Ora often mangles spaces out of these error strings. e.g. "Import process completedSUCCESSINFO:"
		// So we check for "IMPORTPROCESSCOMPLETEDSUCCES" with all whitespace removed and then look at the direct Error Count.
		if(withoutWhitespace.contains("IMPORTPROCESSCOMPLETEDSUCCES")) {
			// The count is read from the original text, because the pattern needs the label's
			// spaces; for example "Import process completedSUCCESSINFO: Error count:0" gives 0 and
			// so SUCCESS, while a count of 2 gives ERROR.
			var errorCountMatcher = ERROR_COUNT_PATTERN.matcher(pResultText);
			if(errorCountMatcher.find()) {
				try {
					int errors = Integer.parseInt(errorCountMatcher.group(1).trim());
					return errors > 0 ? "ERROR" : "SUCCESS";
				} catch(NumberFormatException ignored) {
					// Digits too long for an int land here and count as ERROR.
					return "ERROR";
				}
			} else {
				// Success phrase found, but error count missing
				return "ERROR";
			}
		}

		// Check for explicit failure tokens if success wasn't matched
		var normalized = pResultText.toUpperCase();
		if(normalized.contains("FAILED") && !normalized.startsWith("FAILEDSUCCESSINFO")) {
			return "ERROR";
		}

		// Only the success phrase with a readable error count of zero reaches SUCCESS; all other
		// text, with or without FAILED, ends as ERROR.
		return "ERROR";
	}

	public static String deriveUserSummary(String pResultText) {
		if(FlexCommonUtils.isEmpty(pResultText)) {
			return "";
		}

		var summary = new StringBuilder();
		// Every matching summary line is collected in order and joined with the platform line
		// separator.
		var matcher = SUMMARY_LINE_PATTERN.matcher(pResultText);
		while(matcher.find()) {
			if(summary.length() > 0) {
				summary.append(System.lineSeparator());
			}
			summary.append(matcher.group().trim());
		}

		if(summary.length() > 0) {
			return summary.toString();
		}

		// With no count lines, the last trimmed line starting with INFO: is returned, since reduce
		// keeps the later element; if there is no such line, the whole text is returned.
		return pResultText.lines()
						  .map(String::trim)
						  .filter(line -> line.startsWith("INFO:"))
						  .reduce((first, second) -> second)
						  .orElse(pResultText);
	}
}
