package jaltenix.css.plugin;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives a plugin operation implementation class and an execution root directory, and executes the operation
 * using the chosen implementation class.
 */
public class PluginWorker implements Callable<Integer>
{
    private static final String CLZ_NAM = PluginWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final String mPluginOpImplClazz;
    private final String mExecutionRootDirectory;

    private AbstractPluginOperation<?> mPluginOpInstance;

    public PluginWorker(final String pPluginOpImplClazz, final String pExecutionRootDirectory)
    {
        mPluginOpImplClazz = pPluginOpImplClazz;
        mExecutionRootDirectory = pExecutionRootDirectory;
    }

    /**
     * Calling the worker will execute the plugin operation according to the parameters stored in the {@code ./internal/context.ser} file.
     */
    @Override
    public Integer call() throws Exception
    {
        final SerializationUtil serializer = SerializationUtil.getInstance();
        final File internalDir = new File(mExecutionRootDirectory, "internal");
        final File contextFile = new File(internalDir, "context.ser");

        final ExecutionContext context;
        try
        {
            // Read the context from the file
            context = (ExecutionContext) serializer.deserialize(contextFile);
            // Set the context in the holder for access by other components
            PluginExecutionContextHolder.getInstance().setExecutionContext(context);

            if (PluginExecutionContextHolder.getInstance().isDebugMode())
            {
                // Child loggers under "jaltenix" that have no level of their own inherit FINER
                // from here.
                final var pLogger = Logger.getLogger("jaltenix");
                pLogger.setLevel(Level.FINER);// just allow logging
            }
            // Update the context with appropriate paths
            final String canonicalPath = new File(mExecutionRootDirectory).getCanonicalPath();
            context.setExecutionRootDirectory(canonicalPath);

            // Set the application root directory to two levels up from execution directory
            context.setApplicationRootDirectory(new File(canonicalPath).getParentFile().getParentFile().getAbsolutePath());

            // Set the path separator
            context.setPathSeparator(File.separator);
        }
        finally
        {
            // Always attempt to delete the context file, even if an exception occurred
            serializer.deleteFile(contextFile);
        }

        // Updates the CORE lib versions if they were defined
        if (FlexCommonUtils.isNotEmpty(context.getCssVersion()))
        {
            CoreConstants.VERSION = context.getCssVersion();
        }
        if (FlexCommonUtils.isNotEmpty(context.getPluginVersion()))
        {
            CoreConstants.PLUGIN_VERSION = context.getPluginVersion();
        }

        try
        {
            // This takes the first public constructor whose single parameter is ExecutionContext
            // or a subclass. getConstructors() has no fixed order, so if several constructors
            // match, the choice is not stable. If the context is not an instance of the parameter
            // type, newInstance throws IllegalArgumentException.
            mPluginOpInstance = (AbstractPluginOperation<?>) Arrays.stream(Class.forName(mPluginOpImplClazz).getConstructors())
                .filter(c ->
                {
                    final var params = c.getParameterTypes();
                    return params.length == 1 && ExecutionContext.class.isAssignableFrom(params[0]);
                })
                .findFirst()
                .orElseThrow(() -> new NoSuchMethodException("No constructor found accepting ExecutionContext or subclass"))
                .newInstance(context);

            final var vResult = executePlugin();
            // Serialize the result to a file
            serializer.serialize(vResult, new File(internalDir, "result.ser"));
            return 0; // Exit code for success
        }
        finally
        {
            // Always clear the execution context holder
            PluginExecutionContextHolder.getInstance().clear();
        }
    }

    public AbstractPluginOperation<?> getPluginOpInstance()
    {
        return mPluginOpInstance;
    }

    private PluginResult executePlugin() throws FlexCheckedException
    {
        final var vMethodNam = "executePlugin";

        // Inputs are extracted before validate() runs. A failure in unzipping or validation
        // happens outside the try below, so neither saveOutputFiles() nor cleanup() runs in that
        // case.
        unzipInputFiles();
        mPluginOpInstance.validate();

        Throwable vFailure = null;
        try
        {
            return mPluginOpInstance.execute();
        }
        catch (final FlexCheckedException pE)
        {
            // FlexCheckedException passes through unchanged. Every other Throwable, including
            // Errors, is wrapped.
            vFailure = pE;
            throw pE;
        }
        catch (final Throwable pT)
        {
            final FlexCheckedException vWrapped = new FlexCheckedException(pT);
            vFailure = vWrapped;
            throw vWrapped;
        }
        finally
        {
            // Outputs are packed even when execute() fails. If this call throws while another
            // exception is in flight, it is added as suppressed; cleanup() below always runs.
            try
            {
                saveOutputFiles();
            }
            catch (final Throwable pE)
            {
                if (null == vFailure)
                {
                    throw pE;
                }
                vFailure.addSuppressed(pE);
            }
            finally
            {
                try
                {
                    if (null != mPluginOpInstance)
                    {
                        mPluginOpInstance.cleanup();
                    }
                }
                // Ignore any errors while cleaning up.
                catch (final Throwable pE)
                {
                    LOG.logWarning(vMethodNam, pE, "Plugin cleanup failed.");
                }
            }
        }
    }

    /**
     * Unzips the input files. For a {@link MigrationExecutionContext} the single zip file in the input folder is unzipped;
     * otherwise each data source with a {@code __FILE_LOCATION} id gets its own input folder, where its single zip file is unzipped.
     * The zip files are deleted afterwards.
     *
     * @throws FlexCheckedException If error while unzipping the file
     */
    private void unzipInputFiles() throws FlexCheckedException
    {
        ExecutionContext executionContext = mPluginOpInstance.getExecutionContext();
        if (executionContext instanceof MigrationExecutionContext)
        {
            final File vInputFolder = new File(executionContext.getInputDirectory());
            // Only a folder holding exactly one zip is unpacked. With zero or several zips,
            // nothing is extracted and the zips are left in place.
            File vZipFile = findZipFile(vInputFolder);
            if (null != vZipFile)
            {
                FlexFileUtils.unZip(vZipFile, vInputFolder);
                FlexFileUtils.deleteFileSafely(vZipFile);
            }
        }
        else
        {
            for (final PluginDataSourceInput source : executionContext.getDataSources())
            {
                // The value must be a Long on entry. Line 636 replaces it with the File, so
                // running this loop twice on the same source would fail the cast.
                final Long vDsInputFolderName = (Long) source.getProperties().get("__FILE_LOCATION");
                if (vDsInputFolderName != null)
                {
                    final File vInputFolder = new File(executionContext.getInputDirectory(), "" + vDsInputFolderName);
                    FlexFileUtils.ensureDirectory(vInputFolder);
                    source.getProperties().put("__FILE_LOCATION", vInputFolder);
                    File vZipFile = findZipFile(vInputFolder);
                    if (null != vZipFile)
                    {
                        FlexFileUtils.unZip(vZipFile, vInputFolder);
                        FlexFileUtils.deleteFileSafely(vZipFile);
                    }
                }
            }
        }
    }

    /**
     * Find the unique input file of the allowed types inside the inputFolder:
     * <ul>
     *     <li>'zip'</li>
     * </ul>
     *
     * @param pInputFolder The folder where input files are located.
     * @return The input file if exactly one file with the above allowed extensions is found, otherwise null.
     */
    private File findZipFile(final File pInputFolder)
    {
        File vZipFile = null;
        File[] vFiles = FlexFileUtils.getListOfFilesMatchingExt(pInputFolder, "zip");
        if (null != vFiles && vFiles.length == 1)
        {
            vZipFile = vFiles[0];
        }
        return vZipFile;
    }

    private void saveOutputFiles() throws FlexCheckedException
    {
        // Save output files to a zip file inside the output directory.
        final ExecutionContext context = mPluginOpInstance.getExecutionContext();

        final File vOutputDir = new File(context.getOutputDirectory());
        if (vOutputDir.exists())
        {
            final File[] vFiles = vOutputDir.listFiles();
            // End state: output/ contains only result.zip. The zip is first built in the execution
            // root so that it does not include itself, then moved into the recreated output
            // folder.
            if (null != vFiles && vFiles.length > 0)
            {
                zipLeafFolders(vOutputDir);

                final File vZipFile = new File(context.getExecutionRootDirectory(), "result.zip");
                FlexFileUtils.zip(vOutputDir, vZipFile.getAbsolutePath());
                FlexFileUtils.deleteDirectorySafely(vOutputDir);
                FlexFileUtils.ensureDirectory(vOutputDir);

                try
                {
                    Files.move(vZipFile.toPath(), new File(vOutputDir, vZipFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                catch (final IOException pE)
                {
                    // Wrapped unchecked, because FlexCheckedException is the only checked type
                    // this method declares.
                    throw new RuntimeException(pE);
                }
            }
        }
    }

    private void zipLeafFolders(File rootDir) throws FlexCheckedException
    {
        boolean hasSubfolders = true;

        // Each pass zips the deepest folders, so their parents become leaves on the next pass.
        // Example: output/a/b holding files yields "a - b.zip" in the root. If a is then empty, it
        // is removed; otherwise it becomes "a.zip" on the next pass. Every pass removes at least
        // one folder, so the loop ends.
        while (hasSubfolders)
        {
            List<File> leafDirs = new ArrayList<>();
            collectLeafDirectories(rootDir, rootDir, leafDirs);

            if (leafDirs.isEmpty())
            {
                hasSubfolders = false;
                continue;
            }

            for (File leafDir : leafDirs)
            {
                String zipName = buildZipName(rootDir, leafDir);
                File zipFile = new File(rootDir, zipName);

                FlexFileUtils.zip(leafDir, zipFile.getAbsolutePath());
                FlexFileUtils.deleteDirectorySafely(leafDir);
            }

            cleanupEmptyDirectories(rootDir, rootDir);
        }
    }

    private void collectLeafDirectories(File rootDir, File currentDir, List<File> leafDirs)
    {
        File[] files = currentDir.listFiles();
        if (files == null)
        {
            return;
        }
        File[] subDirs = Arrays.stream(files).filter(File::isDirectory).toArray(File[]::new);

        if (subDirs.length == 0)
        {
            // It's a leaf directory
            if (!currentDir.equals(rootDir))
            {
                leafDirs.add(currentDir);
            }
        }
        else
        {
            for (File subDir : subDirs)
            {
                collectLeafDirectories(rootDir, subDir, leafDirs);
            }
        }
    }

    private String buildZipName(File rootDir, File leafDir)
    {
        String relativePath = rootDir.toPath().relativize(leafDir.toPath()).toString();
        // Example: the relative path "a/b" becomes "a - b.zip". All zips are written into the
        // root, not into the parent folder.
        return relativePath.replace(File.separator, " - ") + ".zip";
    }

    private void cleanupEmptyDirectories(File rootDir, File currentDir)
    {
        File[] files = currentDir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                // Children are cleaned first, so a parent that becomes empty through its
                // children's removal is seen as empty and deleted too. The root itself is never
                // deleted.
                cleanupEmptyDirectories(rootDir, file);
                File[] remaining = file.listFiles();
                if (remaining != null && remaining.length == 0)
                {
                    FlexFileUtils.deleteDirectorySafely(file);
                }
            }
        }
    }
}
