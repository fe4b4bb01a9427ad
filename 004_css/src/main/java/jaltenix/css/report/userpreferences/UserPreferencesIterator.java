package jaltenix.css.report.userpreferences;

import jaltenix.css.core.util.AsyncUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Visits every user preference of a group and its nested groups.
 */
public class UserPreferencesIterator
{
    private final UserPreferencesGroup mRoot;

    public UserPreferencesIterator(UserPreferencesGroup pRoot)
    {
        mRoot = pRoot;
    }

    /**
     * Starts the task of each preference and waits until all are done; a failed task fails the call.
     */
    public void asyncOnEach(Function<UserPreference, CompletableFuture<Void>> pTask)
    {
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        collect(mRoot, pTask, futures);
        AsyncUtils.awaitFutures(futures);
    }

    private void collect(UserPreferencesGroup pGroup, Function<UserPreference, CompletableFuture<Void>> pTask,
                         List<CompletableFuture<Void>> pFutures)
    {
        if (pGroup == null)
        {
            return;
        }
        if (pGroup.getUserPreferences() != null)
        {
            pGroup.getUserPreferences().forEach(preference -> pFutures.add(pTask.apply(preference)));
        }
        if (pGroup.getUserPreferencesGroups() != null)
        {
            pGroup.getUserPreferencesGroups().forEach(group -> collect(group, pTask, pFutures));
        }
    }
}
