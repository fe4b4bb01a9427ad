/*
 * Base class for REST requests to the cloud environment. It gives subclasses the environment's
 * authorization header and full URLs built from the environment's base URL. It also provides a
 * response stream unwrapped according to an encoding string.
 */
package jaltenix.css.oracle.cloud.migration.impl;

import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public abstract class OracleCloudHTTPRequest {

    protected final OracleCloudEnvironment mEnvironment;

    public OracleCloudHTTPRequest(OracleCloudEnvironment pEnvironment){
        mEnvironment = pEnvironment;
    }

    protected String getAuthHeader(){
        return mEnvironment.getMigrationAuthorizationHeader();
    }

    protected InputStream getResponseStream(InputStream pInputStream,String pEncoding) throws IOException {
        InputStream in = pInputStream;
        BufferedInputStream buffered = null;
        // Only the GZIP constructor reads header bytes here. When it throws a ZipException, the
        // stream is returned from its first byte.
        try{
            // The contains checks match anywhere in the string, so x-gzip also selects gzip. A
            // null or other encoding returns the stream unchanged.
            if (pEncoding != null && pEncoding.contains("gzip")) {
                buffered = new BufferedInputStream(pInputStream);
                // The mark lets reset go back to the first byte if the header check fails. The
                // deflate branch needs no mark because its constructor reads nothing.
                buffered.mark(10);
                in = new GZIPInputStream(buffered);
            }else if(pEncoding != null && pEncoding.contains("deflate")){
                in = new InflaterInputStream(pInputStream);
            }
        }catch(ZipException pE){
            //will ignore with stream left as input stream
            if (buffered != null) {
                buffered.reset();
                in = buffered;
            }
        }
        return in;
    }

    protected String getFullUrl(String pUrl){
        //Remove leading / in the passed URL
        if(pUrl.startsWith("/")){
            pUrl = pUrl.substring(1);
        }

        // A base URL host becomes host/ and a path /api/x becomes api/x, giving host/api/x with
        // one slash between them.
        return String.format("%s%s",getBaseUrl(),pUrl);
    }

    protected String getBaseUrl(){
        String url = mEnvironment.getUrl();
        if(!url.endsWith("/")){
            url = url + "/";
        }
        return url;
    }
}
