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
 * Auto-discovery registry for browser field-function action plugins.
 * <p>Sibling of {@link BrowserActionRegistry} but keyed by {@code fieldFunction} values.</p>
 *
 */
public final class BrowserFieldFunctionActionRegistry
{
    private static final FlexLogger LOG = FlexLogger.getLogger(BrowserFieldFunctionActionRegistry.class.getName());

    private BrowserFieldFunctionActionRegistry()
    {
    }

    /**
     * Scans the given packages for all concrete subclasses of {@code BaseBrowserFieldFunctionAction},
     * instantiates each one, and returns a map of fieldFunctionKey → action instance.
     *
     * @param pPackageNames Java packages to scan
     * @return map of field-function key to action instance
     * @throws FlexRuntimeException if instantiation fails for any discovered action
     */
    public static Map<String, BaseBrowserFieldFunctionAction> scan(List<String> pPackageNames)
    {
        String methodName = "scan";
        LOG.logFinest(methodName, "Scanning packages for browser field-function actions: {0}",
                new Object[]{pPackageNames});

        Map<String, BaseBrowserFieldFunctionAction> actions = new HashMap<>();

        // The ScanResult is closed by try-with-resources after the loop, so the map must be fully
        // built inside the block.
        try (ScanResult scanResult = new ClassGraph()
                .acceptPackages(pPackageNames.toArray(new String[0]))
                .scan())
        {
            Collection<ClassInfo> classes = scanResult.getAllClasses();

            for (ClassInfo classInfo : classes)
            {
                // BaseBrowserFieldFunctionAction extends no other class, so nothing found here is
                // also a BaseBrowserAction. Abstract subclasses are skipped because they cannot be
                // instantiated.
                if (!classInfo.isAbstract() && classInfo.extendsSuperclass(BaseBrowserFieldFunctionAction.class))
                {
                    try
                    {
                        // Each concrete subclass needs a public no-argument constructor, or the
                        // scan fails.
                        BaseBrowserFieldFunctionAction action = (BaseBrowserFieldFunctionAction) classInfo.loadClass()
                                .getConstructor()
                                .newInstance();
                        String key = action.getFieldFunctionActionKey();
                        // Field-function keys must be unique. A duplicate silently overwrites the
                        // earlier entry, in scan order.
                        actions.put(key, action);
                        LOG.logFinest(methodName, "Registered browser field-function action: {0} -> {1}",
                                new Object[]{key, classInfo.getName()});
                    }
                    catch (ReflectiveOperationException e)
                    {
                        // Any reflective failure stops the whole scan instead of skipping the
                        // class.
                        throw new FlexRuntimeException("Failed to instantiate browser field-function action: " + classInfo.getName(), e);
                    }
                }
            }
        }

        LOG.logFinest(methodName, "Discovered {0} browser field-function actions",
                new Object[]{Integer.valueOf(actions.size())});
        return actions;
    }
}
