package jaltenix.css.oracle.ebs.metadata;

import jaltenix.css.core.metadata.cache.IMetadataSource;

import java.io.InputStream;

/**
 * The EBS plug-in's metadata (Modules.json, ModuleSteps-M.json, M/BaseModuleStep-M-S.json and their
 * scripts), read from the plug-in jar under {@code metadata/}.
 */
public class OracleEBSMetadataSource implements IMetadataSource {

    private static final String METADATA_ROOT = "metadata/";

    @Override
    public InputStream getInputStream(String pPath) {
        return OracleEBSMetadataSource.class.getClassLoader().getResourceAsStream(METADATA_ROOT + pPath);
    }
}
