/*
 * Reads and writes one Java-serialized object per file and wraps I/O and class-loading failures in
 * FlexCheckedException, with the file's absolute path in the message. When reading, classes are
 * looked up in the thread's context class loader first and in the stream's own lookup after that.
 * This lets types known only to that loader be read. Writing creates missing parent folders first.
 * All callers share one instance.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * Java serialization of the context and result files exchanged between server and plug-in worker.
 */
public final class SerializationUtil
{
    private static final String CLZ_NAM = SerializationUtil.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Eagerly built single instance; the class has no mutable fields besides the logger, so one
     * instance serves every caller.
     */
    private static final SerializationUtil INSTANCE = new SerializationUtil();

    private SerializationUtil()
    {
    }

    public static SerializationUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads one object from the file, resolving classes through the thread's context class loader
     * (the plug-in's classes).
     */
    public Object deserialize(final File pFile) throws FlexCheckedException
    {
        try (InputStream fileIn = new BufferedInputStream(Files.newInputStream(pFile.toPath()));
             ObjectInputStream in = new ObjectInputStream(fileIn)
        {
            @Override
            protected Class<?> resolveClass(final java.io.ObjectStreamClass pDesc) throws IOException, ClassNotFoundException
            {
                final ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader != null)
                {
                    try
                    {
                        // Passing false loads the class without running its static initializers;
                        // they run at first real use.
                        return Class.forName(pDesc.getName(), false, loader);
                    }
                    catch (final ClassNotFoundException pE)
                    {
                        // fall back to the default resolution below
                    }
                }
                return super.resolveClass(pDesc);
            }
        })
        {
            // Only the first object in the file is read, and both streams are closed whether it
            // returns or throws.
            return in.readObject();
        }
        catch (final IOException | ClassNotFoundException pE)
        {
            throw new FlexCheckedException("Failed to deserialize " + pFile.getAbsolutePath(), pE);
        }
    }

    /**
     * Writes the object to the file, creating its folder when missing.
     */
    public void serialize(final Serializable pObject, final File pFile) throws FlexCheckedException
    {
        try
        {
            // A bare file name has no parent folder, so there is nothing to create.
            if (pFile.getParentFile() != null)
            {
                Files.createDirectories(pFile.getParentFile().toPath());
            }
            // The file is created, or truncated if it exists. The stream is closed, and its buffer
            // flushed, before the try ends, so the file is complete when serialize returns.
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(pFile.toPath()))))
            {
                out.writeObject(pObject);
            }
        }
        catch (final IOException pE)
        {
            throw new FlexCheckedException("Failed to serialize to " + pFile.getAbsolutePath(), pE);
        }
    }

    /**
     * Deletes the file if it exists; a failure is logged, not thrown.
     */
    public void deleteFile(final File pFile)
    {
        try
        {
            // A file that is already gone is not an error; deleteIfExists then simply returns
            // false.
            Files.deleteIfExists(pFile.toPath());
        }
        catch (final IOException pE)
        {
            LOG.logWarning("deleteFile", pE, "Could not delete {0}", pFile);
        }
    }
}
