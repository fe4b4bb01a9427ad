package jaltenix.css.model.plan;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * A temporary folder plan files are extracted to and worked on in; clean removes it.
 */
public class TemporaryPlansFolder
{
    private File mFolder;

    /**
     * The folder, created on first use.
     */
    public synchronized File getFolder()
    {
        if (mFolder == null)
        {
            try
            {
                mFolder = Files.createTempDirectory("css-plans").toFile();
            }
            catch (IOException e)
            {
                throw new FlexRuntimeException(e);
            }
        }
        return mFolder;
    }

    /**
     * Removes the folder with its content.
     */
    public synchronized void clean()
    {
        if (mFolder != null)
        {
            try (Stream<Path> paths = Files.walk(mFolder.toPath()))
            {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            catch (IOException e)
            {
                throw new FlexRuntimeException(e);
            }
            mFolder = null;
        }
    }
}
