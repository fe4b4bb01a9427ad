package jaltenix.css.core.metadata;

import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.ModuleGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Visits every module of a module tree, depth first, and waits for the work started for each.
 */
public class ModulesIterator {

    private final ModuleGroup mRoot;

    public ModulesIterator(ModuleGroup pRoot) {
        mRoot = pRoot;
    }

    /**
     * Applies the action to each module and waits until all returned futures are done.
     */
    public void onEach(Function<CSSModule, CompletableFuture<Void>> pAction) {
        final List<CompletableFuture<Void>> futures = new ArrayList<>();
        collect(mRoot, pAction, futures);
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
    }

    private void collect(ModuleGroup pGroup, Function<CSSModule, CompletableFuture<Void>> pAction, List<CompletableFuture<Void>> pFutures) {
        if (pGroup == null) {
            return;
        }
        if (pGroup.getModules() != null) {
            pGroup.getModules().forEach(m -> pFutures.add(pAction.apply(m)));
        }
        if (pGroup.getModuleGroups() != null) {
            pGroup.getModuleGroups().forEach(g -> collect(g, pAction, pFutures));
        }
    }
}
