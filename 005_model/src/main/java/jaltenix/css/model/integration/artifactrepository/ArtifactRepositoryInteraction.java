package jaltenix.css.model.integration.artifactrepository;

import java.io.File;

/**
 * One kind of files of the artifact repository: a folder per owning object.
 */
public class ArtifactRepositoryInteraction
{
    private final File mRootFolder;

    public ArtifactRepositoryInteraction(File pRootFolder)
    {
        mRootFolder = pRootFolder;
    }

    /**
     * The folder of the object pId, created when missing.
     */
    public File getFolder(Long pId)
    {
        File folder = new File(mRootFolder, String.valueOf(pId));
        folder.mkdirs();
        return folder;
    }
}
