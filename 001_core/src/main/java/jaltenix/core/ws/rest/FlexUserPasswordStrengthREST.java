/*
 * Exposes a POST endpoint that scores the strength of a password sent as JSON and returns the
 * score as the response body. It handles errors itself rather than through
 * setupAndInvokeWithErrorHandling, so no FlexContext setup or cleanup runs for these calls.
 */
package jaltenix.core.ws.rest;

import jaltenix.core.security.utils.PasswordStrengthUtils;
import jaltenix.core.ws.rest.pojo.PasswordStrengthInput;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/userpasswordstrength")
public class FlexUserPasswordStrengthREST extends FlexRESTAPI {

    /** Class name. */
    private static final String CLZ_NAM = FlexUserPasswordStrengthREST.class.getName();
    /** Logger instance. */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response userPasswordStrength(PasswordStrengthInput pInput) {
        String methodName = "userPasswordStrength";
        Response response;

        LOG.logInfoEntering(methodName);

        try {
            // A null body and an empty password both fall to the 400 branch, so the scorer never
            // sees missing input.
            if (pInput != null && !FlexCommonUtils.isEmpty(pInput.getPassword())) {
                int score = PasswordStrengthUtils.getScore(pInput.getPassword(), null);

                response = Response.ok(score).build();
            } else {
                response = Response.status(HttpServletResponse.SC_BAD_REQUEST)
                        .entity("Password is required").build();
            }
        } catch (Exception e) {
            // Any failure while scoring becomes a 500 whose body is the plain exception message,
            // not the JSON error body that handleException builds.
            response = Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
                    .entity(e.getMessage()).build();
        }

        LOG.logInfoExiting(methodName, response);

        return response;
    }

}
