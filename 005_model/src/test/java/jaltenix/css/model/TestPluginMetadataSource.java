package jaltenix.css.model;

import jaltenix.css.core.metadata.cache.IMetadataSource;

import java.io.InputStream;

/**
 * Metadata of the test plug-in, from the test resources folder testplugin.
 */
public class TestPluginMetadataSource implements IMetadataSource
{
    @Override
    public InputStream getInputStream(String pPath)
    {
        return TestPluginMetadataSource.class.getResourceAsStream("/testplugin/" + pPath);
    }
}
