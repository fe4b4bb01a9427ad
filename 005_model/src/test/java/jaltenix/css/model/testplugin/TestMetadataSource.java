package jaltenix.css.model.testplugin;

import jaltenix.css.core.metadata.cache.IMetadataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Metadata of the test plug-in: no modules, entity types or filter LOVs. */
public class TestMetadataSource implements IMetadataSource
{
    @Override
    public InputStream getInputStream(String pPath)
    {
        return pPath.endsWith("s.json") && !pPath.contains("/") ? new ByteArrayInputStream("[]".getBytes(StandardCharsets.UTF_8)) : null;
    }
}
