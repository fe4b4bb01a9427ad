package jaltenix.css.plugin;

import jaltenix.css.core.script.SecureTextMasker;
import jaltenix.css.plugin.input.PluginDataSourceInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the current execution context for a plugin operation.
 * Provides static access to an instance-based singleton.
 */
public class PluginExecutionContextHolder
{
    /**
     * There is one shared instance with plain fields, so only one context is held at a time. Each
     * call to setExecutionContext replaces the previous context and masker.
     */
    private static final PluginExecutionContextHolder INSTANCE = new PluginExecutionContextHolder();
    /**
     * This fallback means getSecureTextMasker never returns null, either before a context is set
     * or after clear().
     */
    private static final SecureTextMasker EMPTY_SECURE_TEXT_MASKER = new SecureTextMasker(Collections.emptyList());

    private ExecutionContext mExecutionContext;
    private SecureTextMasker mSecureTextMasker;

    /**
     * Private constructor to prevent instantiation.
     */
    private PluginExecutionContextHolder()
    {
    }

    public static PluginExecutionContextHolder getInstance()
    {
        return INSTANCE;
    }

    /**
     * Gets the current execution context.
     *
     * @return The execution context, or null if not set
     */
    public ExecutionContext getExecutionContext()
    {
        return mExecutionContext;
    }

    /**
     * Sets the execution context.
     *
     * @param pExecutionContext The execution context to set
     */
    public void setExecutionContext(final ExecutionContext pExecutionContext)
    {
        mExecutionContext = pExecutionContext;
        // The masker is built from a snapshot taken now. Secure values added to the data sources
        // later are not masked. Duplicate values collapse into one entry, and a null context
        // yields an empty masker.
        mSecureTextMasker = new SecureTextMasker(new ArrayList<>(collectSecureValuesFromContext(pExecutionContext)));
    }

    /**
     * Clears the execution context.
     * This should be called after plugin execution is complete.
     */
    public void clear()
    {
        mExecutionContext = null;
        mSecureTextMasker = null;
    }

    /**
     * @return the secure text masker
     */
    public SecureTextMasker getSecureTextMasker()
    {
        return mSecureTextMasker != null ? mSecureTextMasker : EMPTY_SECURE_TEXT_MASKER;
    }

    /**
     * Checks if a variable name indicates sensitive data based on common naming patterns.
     *
     * @param pKey The variable name to check
     * @return true if the name indicates sensitive data
     */
    public static boolean isSecureVariableName(final String pKey)
    {
        if (pKey != null)
        {
            final String key = pKey.toUpperCase(Locale.ROOT);
            // Locale.ROOT keeps the upper-casing independent of the default locale. Matching is by
            // substring. Example: "db_password" becomes "DB_PASSWORD", which contains "PASS" and
            // so returns true. Any name containing "KEY" matches too.
            return key.contains("PASS") || key.contains("KEY") || key.contains("SECRET") || key.contains("TOKEN") || key.contains("WALLET") || key.contains("CERTIFICATE");
        }
        return false;
    }

    /**
     * Checks if the plugin is running in debug mode.
     * Debug mode is enabled when the request name contains "DEBUG".
     *
     * @return true if debug mode is active
     */
    public boolean isDebugMode()
    {
        // The match is case-sensitive: a request name containing only "debug" does not enable
        // debug mode.
        return mExecutionContext != null && (mExecutionContext.getRequestName() != null) && mExecutionContext.getRequestName().contains("DEBUG");
    }

    /**
     * Checks if the plugin is running in a Jaltenix environment, as flagged by the execution context.
     *
     * @return true if running in a Jaltenix environment
     */
    public boolean isJaltenixEnvironment()
    {
        return mExecutionContext != null && mExecutionContext.isJaltenixEnvironment();
    }

    public boolean isNoExecutionMode()
    {
        // No-execution mode also requires the Jaltenix environment flag. The name text itself may
        // be in any case, e.g. "No Execution run".
        return isJaltenixEnvironment() && mExecutionContext != null && (mExecutionContext.getRequestName() != null)
            && mExecutionContext
            .getRequestName().toLowerCase(Locale.ROOT).contains("no execution");
    }

    private static Set<String> collectSecureValuesFromContext(final ExecutionContext pContext)
    {
        final Set<String> secureValues = new HashSet<>();

        if (pContext != null && pContext.getDataSources() != null)
        {
            for (final PluginDataSourceInput source : pContext.getDataSources())
            {
                // Sources whose secure values are null contribute nothing.
                if (source.getSecureValues() != null)
                {
                    secureValues.addAll(source.getSecureValues());
                }
            }
        }

        return secureValues;
    }
}
