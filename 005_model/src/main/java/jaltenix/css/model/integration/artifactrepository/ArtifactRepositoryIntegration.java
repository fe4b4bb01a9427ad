/*
 * Each interaction type maps to a subfolder of the root named by the type, such as PLAN_FILES to
 * root/plans. Folders are not created here.
 */
package jaltenix.css.model.integration.artifactrepository;

import java.io.File;

/**
 * An artifact repository on a local folder.
 */
public class ArtifactRepositoryIntegration
{
    private final File mRootFolder;

    public ArtifactRepositoryIntegration(File pRootFolder)
    {
        mRootFolder = pRootFolder;
    }

    public ArtifactRepositoryInteraction getInteraction(ArtifactRepositoryInteractionType pType)
    {
        return new ArtifactRepositoryInteraction(new File(mRootFolder, pType.getFolderName()));
    }
}
