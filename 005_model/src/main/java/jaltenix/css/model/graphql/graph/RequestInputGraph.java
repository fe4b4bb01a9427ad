/*
 * Single query that returns the stored inputs for one request id, using a new RequestInputAPI on
 * each call.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.model.api.RequestInputAPI;
import jaltenix.css.model.pojo.RequestInputDataObject;

import java.util.List;

public class RequestInputGraph {

	@GQLQuery(name = "requestInputsByRequestId", description = "Returns a list of request inputs for a specified request id")
	public static List<RequestInputDataObject> getRequestInputsByRequestId(Long pRequestId) {
		return new RequestInputAPI().getRequestInputsByRequestId(pRequestId);
	}

}
