package jaltenix.core.ws.rest.pojo;

/**
 * JSON body of a REST error: the message, and the error code and attribute name where known.
 */
public class RestErrorResponse {
    private String mErrorMessage;
    private String mErrorCode;
    private String mErrorAttributeName;

    public RestErrorResponse(String pErrorMessage) {
        mErrorMessage = pErrorMessage;
    }

    public String getErrorMessage() {return mErrorMessage;}
    public void setErrorMessage(String pErrorMessage) {mErrorMessage = pErrorMessage;}
    public String getErrorCode() {return mErrorCode;}
    public void setErrorCode(String pErrorCode) {mErrorCode = pErrorCode;}
    public String getErrorAttributeName() {return mErrorAttributeName;}
    public void setErrorAttributeName(String pErrorAttributeName) {mErrorAttributeName = pErrorAttributeName;}
}
