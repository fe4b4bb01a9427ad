package jaltenix.core.security.shiro.extension;

import org.apache.shiro.cache.MemoryConstrainedCacheManager;

/**
 * The cache manager of the generated ini: in-memory caches.
 */
public class FlexShiroCacheManager extends MemoryConstrainedCacheManager
{
}
