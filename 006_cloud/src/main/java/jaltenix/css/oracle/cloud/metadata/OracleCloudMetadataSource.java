package jaltenix.css.oracle.cloud.metadata;

import jaltenix.css.core.metadata.cache.IMetadataSource;

import java.io.InputStream;

/**
 * Reads the Oracle Cloud metadata files shipped in the plug-in jar under
 * jaltenix/css/oracle/cloud/metadata/.
 */
public class OracleCloudMetadataSource implements IMetadataSource {

    private static final String ROOT = "jaltenix/css/oracle/cloud/metadata/";

    @Override
    public InputStream getInputStream(String pPath) {
        return OracleCloudMetadataSource.class.getClassLoader().getResourceAsStream(ROOT + pPath);
    }
}
