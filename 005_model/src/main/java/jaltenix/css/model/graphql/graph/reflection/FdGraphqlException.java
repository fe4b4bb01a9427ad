/*
 * Turns the JSON "errors" array of a remote GraphQL response into a list of readable messages,
 * parsed once in the constructor and reported through getMessage. Each array element is converted
 * to a map, and its "message" is used, trimmed of the data-fetch prefix, or the whole map when
 * there is no message.
 */
package jaltenix.css.model.graphql.graph.reflection;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.Serial;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Provides some parsing to FlexDeploy GraphQL Errors to generate an exception / error
 * message that will actually contain a meaningful error message.
 *
 */
public class FdGraphqlException extends FlexRuntimeException {
    @Serial
    private static final long serialVersionUID = -2497400809096542229L;

    private final List<String> mGraphQLErrors;

    public FdGraphqlException(JSONArray pGraphQLErrors) {
        mGraphQLErrors = parseGraphQLErrors(pGraphQLErrors);
    }

    @Override
    public String getMessage() {
        // The list prints in List.toString form, for example "[msg one, msg two]", followed by a
        // newline.
        return "Error occurred in FlexDeploy API: %s\n".formatted(mGraphQLErrors);
    }

    private List<String> parseGraphQLErrors(JSONArray pGraphQLErrors) {
        return pGraphQLErrors.toList().stream().map(e -> extractGraphQLErrorMessage((Map<String, Object>) e)).toList();
    }

    private static String extractGraphQLErrorMessage(Map<String, Object> pRawError) {
        String message = (String) pRawError.get("message");
        if (message == null) {
            return pRawError.toString();
        }

        // For "Exception while fetching data (/releases) : boom", splitting at the first colon
        // keeps " boom", leading space included.
        if (message.contains("Exception while fetching data")) {
            return message.split(":", 2)[1];
        }
        return message;
    }

}
