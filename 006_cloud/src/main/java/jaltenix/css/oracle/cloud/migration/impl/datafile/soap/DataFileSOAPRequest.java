/*
 * Sends a SOAP envelope to the import and export files service and turns the HTTP reply into a
 * status code, a parsed XML document and any extra MIME parts. run builds and sends the request.
 * parseHTTPResponse then passes the body and its Content-Encoding to getResponseStream, reads it
 * fully into bytes, and picks the multipart or plain parser from the Content-Type. Both parsers
 * share parseDocument, which yields a namespace-aware DOM. Transport failures become
 * MigrationAPIException and parse failures MigrationTranslationException; the status code is
 * passed back unchecked for the caller to judge.
 */
package jaltenix.css.oracle.cloud.migration.impl.datafile.soap;

import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.OracleCloudHTTPRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DataFileSOAPRequest extends OracleCloudHTTPRequest {

	private static final String SERVICE_PATH = "/fndAppCoreServices/FndManageImportExportFilesService";

	/**
	 * additionalParts is empty for a plain reply and otherwise holds each MIME part after the
	 * first as UTF-8 text.
	 */
	public record DataFileSOAPResponse(int statusCode, Document content, List<String> additionalParts) {
	}

	public DataFileSOAPRequest(OracleCloudEnvironment pEnvironment) {
		super(pEnvironment);
	}

	public DataFileSOAPResponse run(String pSOAPBody, String pSOAPAction) {
		// A new HttpClient is created on every call.
		var client = HttpClient.newHttpClient();
		var request = HttpRequest.newBuilder()
								 .uri(URI.create(getFullUrl(SERVICE_PATH)))
								 .method("POST", HttpRequest.BodyPublishers.ofString(pSOAPBody))
								 .header("Content-Type", "text/xml;charset=UTF-8")
								 .header("SOAPAction", pSOAPAction)
								 .header("Accept-Encoding", "gzip")
								 .header("Authorization", getAuthHeader())
								 .build();
		try {
			var response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
			return parseHTTPResponse(response);
		} catch(InterruptedException pE) {
			// Restore the interrupted status
			Thread.currentThread().interrupt();
			throw new MigrationAPIException(pE);
		} catch(IOException pE) {
			throw new MigrationAPIException(pE);
		}
	}

	private DataFileSOAPResponse parseHTTPResponse(HttpResponse<InputStream> pResponse) {
		try {
			var encoding = pResponse.headers().firstValue("Content-Encoding").orElse("");
			var responseStream = getResponseStream(pResponse.body(), encoding);
			var bytes = IOUtils.toByteArray(responseStream);
			// Without a Content-Type header, the reply is treated as a single XML document.
			var contentType = pResponse.headers().firstValue("Content-Type").orElse("text/xml");

			// The check ignores case, so any multipart type goes to the MIME parser, which gets
			// the full header so that the part boundary is known.
			if(contentType.toLowerCase().contains("multipart")) {
				return parseMultipartResponse(pResponse.statusCode(), bytes, contentType);
			} else {
				return parseSimpleSoapResponse(pResponse.statusCode(), bytes);
			}
		} catch(IOException | MessagingException | SAXException | ParserConfigurationException pE) {
			throw new MigrationTranslationException(pE);
		}
	}

	private DataFileSOAPResponse parseMultipartResponse(int pStatusCode, byte[] pBytes, String pContentType)
			throws IOException,
				   MessagingException,
				   SAXException,
				   ParserConfigurationException {
		var multipart = new MimeMultipart(new ByteArrayDataSource(pBytes, pContentType));
		// Part zero is taken as the SOAP envelope; later parts are read in order as UTF-8 strings.
		BodyPart soapPart = multipart.getBodyPart(0);
		var additionalBodyParts = new ArrayList<String>();
		if(multipart.getCount() > 1) {
			for(var i = 1; i < multipart.getCount(); i++) {
				additionalBodyParts.add(IOUtils.toString(multipart.getBodyPart(i).getInputStream(), StandardCharsets.UTF_8));
			}
		}
		var doc = parseDocument(soapPart.getInputStream());

		return new DataFileSOAPResponse(pStatusCode, doc, additionalBodyParts);
	}

	private DataFileSOAPResponse parseSimpleSoapResponse(int pStatusCode, byte[] pBytes) throws SAXException,
																								 IOException,
																								 ParserConfigurationException {
		var doc = parseDocument(new ByteArrayInputStream(pBytes));
		return new DataFileSOAPResponse(pStatusCode, doc, List.of());
	}

	private Document parseDocument(InputStream pInputStream) throws SAXException,
																	IOException,
																	ParserConfigurationException {
		var factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the uploader's getElementsByTagNameNS lookup of the
		// result element.
		factory.setNamespaceAware(true);
		// Secure processing plus the empty access lists stop the parser from loading external DTDs
		// or schemas referenced by the reply.
		factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		
		return factory.newDocumentBuilder().parse(pInputStream);
	}
}
