package jaltenix.core.dataaccess.jdbc;

/**
 * Work to run once a transaction has committed (for example clearing a cache).
 */
public interface FlexCommitTracker
{
    void afterCommit();
}
