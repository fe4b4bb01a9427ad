package jaltenix.css.model.integration.artifactrepository;

/**
 * Kinds of files the artifact repository keeps, each in a folder of its own.
 */
public enum ArtifactRepositoryInteractionType
{
    /**
     * The data files of plans, one folder per plan.
     */
    PLAN_FILES("plans");

    private final String mFolderName;

    ArtifactRepositoryInteractionType(String pFolderName)
    {
        mFolderName = pFolderName;
    }

    public String getFolderName()
    {
        return mFolderName;
    }
}
