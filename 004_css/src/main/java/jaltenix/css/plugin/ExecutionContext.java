package jaltenix.css.plugin;

import jaltenix.css.plugin.input.PluginDataSourceInput;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Abstract execution context for plugin executions. Each operation context carries in itself:
 * <ul>
 *   <li>A {@code Long} value representing the {@linkplain #getRequestId() plugin request id},</li>
 *   <li>A {@code Long} value representing the {@linkplain #getExecutionId() plugin execution id},</li>
 *   <li>The {@link String} value of the {@linkplain #getApplicationRootDirectory directory} that serves as the root directory
 *   of the application, i.e. the directory containing the {@code plugins} folder.</li>
 *   <li>The {@link String} value of the {@linkplain #getExecutionRootDirectory directory} that contains information about the plugin request
 *   regarding its execution, the expected result, etc.</li>
 *   <li>The {@code String} value of the {@linkplain #getPathSeparator path separator} of the operating system that the
 *   application is running on, typically it would be our friendly {@link java.io.File#separator}.</li>
 * </ul>
 *
 * @see AbstractPluginOperation
 */
public abstract class ExecutionContext implements Serializable, Cloneable
{
    /** Serial Version UID. */
    private static final long serialVersionUID = 6875636600496993201L;

    /** The unique identifier of the associated plugin request. */
    private Long mRequestId;

    /** The unique identifier of the associated plugin execution. */
    private Long mExecutionId;

    /** The unique identifier of the {@code Plugin > Version} entity. */
    private Long mPluginVersionId;

    /** The account who requested the plugin. */
    private String mRequestedBy;

    /** The root directory of the application. */
    private String mApplicationRootDirectory;

    /** The root directory that holds all the directories for the operation execution. */
    private String mExecutionRootDirectory;

    /** The path separator of the operating system that the application is running on. */
    private String mPathSeparator = File.separator;

    /** The CSS version. */
    private String mCssVersion;

    /** The plug-in version. */
    private String mPluginVersion;

    /** The request Name, useful for debugging. */
    private String mRequestName;

    /** Input from the user (if any). */
    private List<PluginDataSourceInput> mDataSources;

    /** Internal key of the execution. */
    private String mExecInternalKey;

    /**
     * Read through PluginExecutionContextHolder.isJaltenixEnvironment(); no-execution mode is only
     * recognised when this flag is true. It defaults to false.
     */
    private boolean mJaltenixEnvironment;

    public Long getExecutionId()
    {
        return mExecutionId;
    }

    public void setExecutionId(final Long pExecutionId)
    {
        mExecutionId = pExecutionId;
    }

    public Long getRequestId()
    {
        return mRequestId;
    }

    /**
     * Setter. Sets the unique identifier of the plugin request entity.
     *
     * @param pRequestId The plugin's request id.
     */
    public void setRequestId(final Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public String getRequestedBy()
    {
        return mRequestedBy;
    }

    /**
     * Setter. Sets the reference to the account who requested the plugin operation.
     *
     * @param pRequestedBy Sets the string code for the account who requested the plugin operation.
     */
    public void setRequestedBy(final String pRequestedBy)
    {
        mRequestedBy = pRequestedBy;
    }

    public String getApplicationRootDirectory()
    {
        return mApplicationRootDirectory;
    }

    /**
     * Setter. Sets the root directory of the application.
     *
     * @param pApplicationRootDirectory The application's root directory.
     */
    public void setApplicationRootDirectory(final String pApplicationRootDirectory)
    {
        mApplicationRootDirectory = pApplicationRootDirectory;
    }

    public String getExecutionRootDirectory()
    {
        return mExecutionRootDirectory;
    }

    /**
     * Setter. Sets the execution root directory, which is supposed to contain the directories {@code input} and {@code output} and other for
     * the execution of the Plugin Operation. Shall be always an absolute path.
     *
     * @param pExecutionRootDirectory The execution's root directory.
     */
    public void setExecutionRootDirectory(final String pExecutionRootDirectory)
    {
        // All derived directories (internal, temp, input, output) are built from this value.
        // PluginWorker overwrites the serialized value with the canonical path of the directory it
        // was started on.
        mExecutionRootDirectory = pExecutionRootDirectory;
    }

    public String getPathSeparator()
    {
        // Deserialization does not rerun the field initializer, so a deserialized context keeps
        // the separator it was written with. PluginWorker resets it to File.separator after
        // reading the context.
        return mPathSeparator;
    }

    /**
     * Setter. Sets the operation system path separator for the file system. Normally it should be just the {@link java.io.File#separator} value.
     *
     * @param pPathSeparator The file system path separator character.
     */
    public void setPathSeparator(final String pPathSeparator)
    {
        mPathSeparator = pPathSeparator;
    }

    /**
     * Simply returns the {@linkplain #getExecutionRootDirectory() execution root directory} plus the {@linkplain #getPathSeparator() path separator} plus
     * {@code internal}.
     */
    public String getInternalDirectory()
    {
        // Example: root "/srv/exec/42" and separator "/" give "/srv/exec/42/internal". If the root
        // is unset, string concatenation produces a path starting with the literal "null".
        return getExecutionRootDirectory() + getPathSeparator() + "internal";
    }

    /**
     * Simply returns the {@linkplain #getExecutionRootDirectory() execution root directory} plus the {@linkplain #getPathSeparator() path separator} plus
     * {@code temp}.
     */
    public String getTempDirectory()
    {
        return getExecutionRootDirectory() + getPathSeparator() + "temp";
    }

    /**
     * Simply returns the {@linkplain #getExecutionRootDirectory() execution root directory} plus the {@linkplain #getPathSeparator() path separator} plus
     * {@code input}.
     */
    public String getInputDirectory()
    {
        return getExecutionRootDirectory() + getPathSeparator() + "input";
    }

    /**
     * Simply returns the {@linkplain #getExecutionRootDirectory() execution root directory} plus the {@linkplain #getPathSeparator() path separator} plus
     * {@code output}.
     */
    public String getOutputDirectory()
    {
        return getExecutionRootDirectory() + getPathSeparator() + "output";
    }

    /**
     * Composes the the {@linkplain #getApplicationRootDirectory() Application root directory} plus the {@linkplain #getPathSeparator() path separator}
     * plus {@code plugins} plus the {@linkplain #getPathSeparator() path separator} plus the given pPluginCode plus the
     * {@linkplain #getPathSeparator() path separator} plus the given pPluginVersion.
     *
     * @param pPluginCode The current plugin Code.
     * @param pPluginVersion The plugin version.
     * @return The source location of any given plugin version.
     */
    public String getPluginVersionDirectory(final String pPluginCode, final String pPluginVersion)
    {
        // Example: root "/opt/app", code "deploy" and version "1.0" give
        // "/opt/app/plugins/deploy/1.0". A null code or version becomes the segment "null".
        return getApplicationRootDirectory() + getPathSeparator() + "plugins" + getPathSeparator() + pPluginCode + getPathSeparator() + pPluginVersion;
    }

    /*-------------------------------------------------*
     | Overridden from Object's parent                 |
     *-------------------------------------------------*/

    @Override
    public ExecutionContext clone()
    {
        try
        {
            // Object.clone is a shallow copy, so the clone shares the same mDataSources list with
            // the original. A change to that list is visible through both objects.
            return (ExecutionContext)super.clone();
        }
        catch (final CloneNotSupportedException pE)
        {
            // This cannot be reached, because the class implements Cloneable and Object.clone
            // therefore does not throw.
            throw new AssertionError();
        }
    }

    /*============================================== Start Overriding ==============================================*/
    /**
     * The operation code of the specific {@linkplain AbstractPluginOperation plugin operation}.
     */
    public abstract String getOperationCode();

    public Long getPluginVersionId()
    {
        return mPluginVersionId;
    }

    public void setPluginVersionId(final Long pPluginVersionId)
    {
        mPluginVersionId = pPluginVersionId;
    }

    @Override
    public String toString()
    {
        // Data sources, which can carry secure values, are not part of this text. Neither are the
        // version strings, the request name or the internal key.
        return "ExecutionContext{" +
            "mApplicationRootDirectory='" + mApplicationRootDirectory + "'" +
            ", mRequestId=" + mRequestId +
            ", mExecutionId=" + mExecutionId +
            ", mRequestedBy='" + mRequestedBy + "'" +
            ", mPluginVersionId=" + mPluginVersionId +
            ", mExecutionRootDirectory='" + mExecutionRootDirectory + "'" +
            ", mPathSeparator='" + mPathSeparator + "'" +
            "}";
    }

    public String getCssVersion()
    {
        // When this is non-empty, PluginWorker copies it into the global CoreConstants.VERSION.
        // Null or empty leaves that constant unchanged.
        return mCssVersion;
    }

    public void setCssVersion(final String pCssVersion)
    {
        this.mCssVersion = pCssVersion;
    }

    public String getPluginVersion()
    {
        // When this is non-empty, PluginWorker copies it into the global
        // CoreConstants.PLUGIN_VERSION.
        return mPluginVersion;
    }

    public void setPluginVersion(final String pPluginVersion)
    {
        this.mPluginVersion = pPluginVersion;
    }

    public String getRequestName()
    {
        // The holder derives two modes from this name. Debug mode is a case-sensitive match on
        // "DEBUG". No-execution mode is a case-insensitive match on "no execution".
        return mRequestName;
    }

    public void setRequestName(final String pRequestName)
    {
        mRequestName = pRequestName;
    }

    public String getExecInternalKey()
    {
        return mExecInternalKey;
    }

    public void setExecInternalKey(final String pExecInternalKey)
    {
        mExecInternalKey = pExecInternalKey;
    }

    public boolean isJaltenixEnvironment()
    {
        return mJaltenixEnvironment;
    }

    public void setJaltenixEnvironment(final boolean pJaltenixEnvironment)
    {
        mJaltenixEnvironment = pJaltenixEnvironment;
    }

    public List<PluginDataSourceInput> getDataSources()
    {
        // This is the stored list itself. The holder reads secure values from it only once, when
        // the context is set.
        return mDataSources;
    }

    public void setDataSources(final List<PluginDataSourceInput> pDataSources)
    {
        // For any context other than a migration context run by PluginWorker, this must be
        // non-null, because the worker iterates it without a null check.
        mDataSources = pDataSources;
    }
}
