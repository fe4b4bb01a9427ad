package jaltenix.css.migration.type.impl.browser;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Auto-discovery registry for browser action plugins.
 * <p>Uses ClassGraph to scan for all classes extending {@code BaseBrowserAction}
 * and registers them by their action key.</p>
 *
 */
public final class BrowserActionRegistry
{
    private static final FlexLogger LOG = FlexLogger.getLogger(BrowserActionRegistry.class.getName());

    private BrowserActionRegistry()
    {
    }

    /**
     * Scans the given packages for all concrete subclasses of {@code BaseBrowserAction},
     * instantiates each one, and returns a map of actionKey → action instance.
     *
     * @param pPackageNames Java packages to scan
     * @return map of action key to action instance
     * @throws FlexRuntimeException if instantiation fails for any discovered action
     */
    public static Map<String, BaseBrowserAction> scan(List<String> pPackageNames)
    {
        String methodName = "scan";
        LOG.logFinest(methodName, "Scanning packages for browser actions: {0}", new Object[]{pPackageNames});

        Map<String, BaseBrowserAction> actions = new HashMap<>();

        // try-with-resources closes the ClassGraph ScanResult once the loop ends, so no scan
        // resources outlive this call.
        try (ScanResult scanResult = new ClassGraph()
                .acceptPackages(pPackageNames.toArray(new String[0]))
                .scan())
        {
            Collection<ClassInfo> classes = scanResult.getAllClasses();

            for (ClassInfo classInfo : classes)
            {
                // Abstract classes are skipped because they cannot be instantiated; every other
                // matching class must be constructible.
                if (!classInfo.isAbstract() && classInfo.extendsSuperclass(BaseBrowserAction.class))
                {
                    try
                    {
                        // Each concrete action needs a public no-argument constructor, since
                        // getConstructor only finds public ones.
                        BaseBrowserAction action = (BaseBrowserAction) classInfo.loadClass()
                                .getConstructor()
                                .newInstance();
                        String key = action.getActionKey();
                        // Action keys must be unique. A later class with the same key silently
                        // replaces the earlier one, and which wins depends on scan order.
                        actions.put(key, action);
                        LOG.logFinest(methodName, "Registered browser action: {0} -> {1}",
                                new Object[]{key, classInfo.getName()});
                    }
                    catch (ReflectiveOperationException e)
                    {
                        // One failing class aborts the whole scan; no partial map is returned.
                        // Exceptions thrown by getActionKey are not caught here.
                        throw new FlexRuntimeException("Failed to instantiate browser action: " + classInfo.getName(), e);
                    }
                }
            }
        }

        LOG.logFinest(methodName, "Discovered {0} browser actions", new Object[]{Integer.valueOf(actions.size())});
        return actions;
    }
}
