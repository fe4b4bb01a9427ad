package jaltenix.core.ws.rest.session;

import jaltenix.core.security.session.UserSessionRevoker;
import jaltenix.core.ws.rest.FlexRESTAPI;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Rest API to begin the revocation process for a user
 */
@Path("/session")
public class FlexUserSessionREST extends FlexRESTAPI {

    /**
    * Start the session revocation process for the given user id
    * @param userId user's id to be revoked
    * @return response of session revocation
    */
    @DELETE
    @Path("/user/id/{userId}")
    public Response revokeSessionsForUserId(@PathParam("userId") Long userId) {
        // The internal-user check must stay ahead of revoke so that nothing starts for a caller
        // who fails it. A non-numeric userId fails path conversion, and JAX-RS answers 404.
        return setupAndInvokeWithErrorHandling( () -> {
            assertInternalUser();
            UserSessionRevoker.singleton().revoke(userId);
            return Response.ok().build();
        }, "revokeSessionsForUserId");
    }
}
