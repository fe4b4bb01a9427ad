/*
 * Makes a single JSON call to a REST resource of the environment. The request combines the
 * resolved URL, the caller's method, body and content type, and the inherited authorisation
 * header. The whole reply is decoded according to Content-Encoding and read as UTF-8 text. A
 * failing status is checked first; any other body is then parsed into a JSONObject.
 */
package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest;

import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.OracleCloudHTTPRequest;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends a JSON request to an Oracle Cloud REST resource with the migration credentials.
 */
public class OracleCloudRESTRequest extends OracleCloudHTTPRequest {
	private static final String CLZ_NAM = OracleCloudRESTRequest.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	public OracleCloudRESTRequest(OracleCloudEnvironment pEnvironment) {
		super(pEnvironment);
	}

	/**
	 * Returns the JSON response body, or null when the body is empty. A status of 400 or more
	 * throws MigrationAPIException carrying the body.
	 */
	public JSONObject sendRequest(String pPath, String pMethod, String pBody, String pContentType) {
		final String methodName = "sendRequest";
		LOG.logFinerEntering(methodName, pPath, pMethod);
		var request = HttpRequest.newBuilder()
								 .uri(URI.create(getFullUrl(pPath)))
								 .method(pMethod, pBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(pBody))
								 .header("Content-Type", pContentType)
								 .header("Accept", "application/json")
								 .header("Accept-Encoding", "gzip")
								 .header("Authorization", getAuthHeader())
								 .build();
		try {
			// A new HttpClient is used for each call.
			var response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofInputStream());
			String body;
			try (InputStream in = getResponseStream(response.body(), response.headers().firstValue("Content-Encoding").orElse(""))) {
				// The whole reply is held in memory before the status check, so the error message
				// can include the full body.
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (response.statusCode() >= 400) {
				throw new MigrationAPIException(String.format("Error %s occurred in REST call to %s: %s", response.statusCode(), pPath, body));
			}
			// A blank body, such as an empty 204 reply, gives null. A body that is not a JSON
			// object makes org.json throw JSONException, which is not caught here.
			JSONObject result = body.isBlank() ? null : new JSONObject(body);
			LOG.logFinerExiting(methodName, response.statusCode());
			return result;
		} catch (InterruptedException pE) {
			// Restores the interrupt flag before wrapping.
			Thread.currentThread().interrupt();
			throw new MigrationAPIException(pE);
		} catch (IOException pE) {
			throw new MigrationAPIException(pE);
		}
	}
}
