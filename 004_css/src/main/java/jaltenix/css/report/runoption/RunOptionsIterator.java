package jaltenix.css.report.runoption;

import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.core.util.AsyncUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Visits every run option of a group and its nested groups.
 */
public class RunOptionsIterator
{
    private final RunOptionsGroup mRoot;

    public RunOptionsIterator(RunOptionsGroup pRoot)
    {
        mRoot = pRoot;
    }

    /**
     * Starts the task of each option and waits until all are done; a failed task fails the call.
     */
    public void asyncOnEach(Function<RunOption, CompletableFuture<Void>> pTask)
    {
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        collect(mRoot, pTask, futures);
        AsyncUtils.awaitFutures(futures);
    }

    private void collect(RunOptionsGroup pGroup, Function<RunOption, CompletableFuture<Void>> pTask, List<CompletableFuture<Void>> pFutures)
    {
        if (pGroup == null)
        {
            return;
        }
        if (pGroup.getRunOptions() != null)
        {
            pGroup.getRunOptions().forEach(option -> pFutures.add(pTask.apply(option)));
        }
        if (pGroup.getRunOptionsGroups() != null)
        {
            pGroup.getRunOptionsGroups().forEach(group -> collect(group, pTask, pFutures));
        }
    }
}
