package jaltenix.css.model.integration.artifactrepository;

import jaltenix.css.model.CSSServer;

/**
 * Hands out the server's artifact repository: the artifacts folder of the application root.
 */
public class ArtifactRepositoryIntegrationFactory
{
    private static final ArtifactRepositoryIntegrationFactory sSingleton = new ArtifactRepositoryIntegrationFactory();

    private ArtifactRepositoryIntegrationFactory()
    {
    }

    public static ArtifactRepositoryIntegrationFactory singleton()
    {
        return sSingleton;
    }

    public ArtifactRepositoryIntegration getDefault()
    {
        return new ArtifactRepositoryIntegration(CSSServer.singleton().getArtifactsRootDirectory());
    }
}
