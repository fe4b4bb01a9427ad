package jaltenix.css.core.util;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class AsyncUtils
{
    private AsyncUtils()
    {
    }

    /**
     * Waits for all futures and returns their results in list order. When any future fails, its
     * exception is thrown (as a CompletionException) once all have completed.
     */
    public static <T> List<T> awaitFutures(List<CompletableFuture<T>> pFutures)
    {
        CompletableFuture.allOf(pFutures.toArray(new CompletableFuture[0])).join();
        return pFutures.stream().map(CompletableFuture::join).toList();
    }
}
