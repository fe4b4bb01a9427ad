/*
 * Turns one process group step into a tree of ModuleStepDataNode objects for one source and
 * entity. fetch builds the replacement tokens and the root context, then fetchNode recurses
 * depth-first through the sub-steps, giving each node a fresh store from the factory and recording
 * it in mFetchedStores. That list is what lets fetch release every store of a failed fetch and
 * return an empty node carrying a warning and the error message instead.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.process.datafetching.checkexists.CheckExistsFactory;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.sql.ModuleStepSQLException;
import jaltenix.css.report.process.translationprocess.TranslationProcessResolver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Fetches one process group step for one data source and entity: the top-level step and, below
 * it, every sub-step, each into its own record store. Translated fields get their display values
 * before they are stored. A step whose SQL cannot be built gives data marked with the error.
 */
public class ModuleStepDataFetcher
{
    private static final String CLZ_NAM = ModuleStepDataFetcher.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final ProcessGroupStep mGroupStep;
    private final CSSDataSource mDataSource;
    private final DataRecordStoreFactory mStoreFactory;
    private final ModuleEntity mEntity;
    private final InstrumentationHandler<IProcessInstrumentation> mInstrumentationHandler;
    /**
     * Stores created by the current fetch call, in creation order; it is cleared at the start of
     * each fetch, so a failure releases only this call's stores, not those already handed out in
     * earlier results.
     */
    private final List<DataRecordStore> mFetchedStores = new ArrayList<>();

    /**
     * pPrimarySource is accepted for the processor's call; every source is fetched the same way.
     */
    public ModuleStepDataFetcher(ProcessGroupStep pGroupStep,
                                 CSSDataSource pDataSource,
                                 boolean pPrimarySource,
                                 DataRecordStoreFactory pStoreFactory,
                                 ModuleEntity pEntity,
                                 InstrumentationHandler<IProcessInstrumentation> pInstrumentationHandler)
    {
        mGroupStep = pGroupStep;
        mDataSource = pDataSource;
        mStoreFactory = pStoreFactory;
        mEntity = pEntity;
        mInstrumentationHandler = pInstrumentationHandler;
    }

    public ModuleStepData fetch() throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        final String methodName = "fetch";
        LOG.logFineEntering(methodName, mGroupStep, mDataSource.getName(), mEntity);

        final BaseModuleStep topLevelStep = mGroupStep.getModuleStep().getBaseTopLevelStepObject();
        // Each call starts from a new token map and adds the entity id; the context value token is
        // put only when the entity's context is non-empty.
        final Map<String, String> tokens = new MetadataTokens().getReplacementTokens();
        tokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(), MetadataTokenKey.ENTITY_ID.toReplacementValue(mEntity.getId()));
        if (FlexCommonUtils.isNotEmpty(mEntity.getContext()))
        {
            tokens.put(MetadataTokenKey.CONTEXT_VALUE.getReplacementToken(), MetadataTokenKey.CONTEXT_VALUE.toReplacementValue(mEntity.getContext()));
        }
        // A null parent marks the top-level context; each sub-step context is later given its
        // parent's context.
        final ModuleStepFetchContext context = new ModuleStepFetchContext(mGroupStep, topLevelStep, null, mEntity, tokens);

        mFetchedStores.clear();
        ModuleStepData data;
        try
        {
            data = new ModuleStepData(mGroupStep, mEntity, fetchNode(context), mStoreFactory.getTempDirectory());
        }
        catch (ModuleStepSQLException e)
        {
            // On ModuleStepSQLException every store created so far, including those of sub-steps
            // already fetched, is released, so the returned data holds only the new store below.
            // Connection and fetching exceptions are not caught here and reach the caller.
            LOG.logSevere(methodName, e, "Step {0} could not be fetched from {1}", topLevelStep.getCode(), mDataSource.getName());
            for (DataRecordStore fetchedStore : mFetchedStores)
            {
                fetchedStore.cleanup();
            }
            mFetchedStores.clear();
            // The replacement node gets a store that nothing is written to and no children, so the
            // data has no records and getMessages returns just this warning.
            final ModuleStepDataNode emptyNode = new ModuleStepDataNode(context, mDataSource, mStoreFactory.get());
            emptyNode.addMessage(new ModuleStepWarning(mGroupStep, mDataSource, topLevelStep.getCode(), "Step could not be fetched", e.getMessage()));
            data = new ModuleStepData(mGroupStep, mEntity, emptyNode, mStoreFactory.getTempDirectory());
            data.setErrorMessage(e.getMessage());
        }

        LOG.logFineExiting(methodName, data.getRecordCount());
        return data;
    }

    private ModuleStepDataNode fetchNode(ModuleStepFetchContext pContext) throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        final String methodName = "fetchNode";
        final BaseModuleStep step = pContext.getBaseModuleStep();
        final DataRecordStore store = mStoreFactory.get();
        // The store is registered before anything can fail, so the node whose fetch throws also
        // has its store released by fetch's error handling.
        mFetchedStores.add(store);
        final ModuleStepDataNode node = new ModuleStepDataNode(pContext, mDataSource, store);

        // A step whose own condition does not hold in the environment has no records here.
        if (step.getCheckExistsCondition() != null && mDataSource instanceof CSSEnvironment env
                && !CheckExistsFactory.get(step.getCheckExistsCondition(), env).exists(env))
        {
            LOG.logInfo(methodName, "Skipping step {0}, its check exists condition does not hold in {1}", step.getCode(), mDataSource.getName());
            // The skipped node keeps its empty store and gets no children, so none of its
            // sub-steps are fetched either; a source that is not a CSSEnvironment never takes this
            // path.
            return node;
        }

        // Instrumentation runs before getData, so tokens it puts into the context's map are used
        // by this query and, because each sub-step context copies its parent's map, by every
        // sub-step below.
        mInstrumentationHandler.notify(inst -> inst.beforeStepDataSourceFetch(mGroupStep, pContext, mDataSource));

        final Stream<DataRecord> records = mDataSource.getData(pContext);
        if (mDataSource instanceof CSSEnvironment env && TranslationProcessResolver.hasTranslations(step))
        {
            // Pre-processes see the values of all records, so the raw records are stored first.
            final DataRecordStore rawStore = mStoreFactory.get();
            // rawStore is a temporary second store, not listed in mFetchedStores; the finally
            // releases it on success and on failure.
            try
            {
                rawStore.store(records);
                final TranslationProcessResolver resolver = new TranslationProcessResolver(env, step, pContext.getReplacementTokens());
                try (Stream<DataRecord> raw = rawStore.getDataRecords())
                {
                    // First pass: the resolver collects from every raw record, and
                    // try-with-resources closes the stream as the store requires.
                    raw.forEach(resolver::collect);
                }
                // Second pass reads the raw store again and stores the translated records; only
                // these reach the node's store.
                store.store(rawStore.getDataRecords().map(resolver::translate));
            }
            finally
            {
                rawStore.cleanup();
            }
        }
        else
        {
            store.store(records);
        }
        LOG.logFine(methodName, "Fetched {0} records of step {1} from {2}", store.getStoredCount(), step.getCode(), mDataSource.getName());

        // A null sub-step list is treated as empty, so a leaf step ends here.
        final List<SubBaseModuleStep> subSteps = Objects.requireNonNullElse(step.getSubSteps(), List.of());
        for (SubBaseModuleStep subStep : subSteps)
        {
            // Sub-steps are fetched in list order, each with this context as its parent, so the
            // children follow the same order.
            node.addChild(fetchNode(new ModuleStepFetchContext(mGroupStep, subStep, pContext, mEntity, pContext.getReplacementTokens())));
        }
        return node;
    }
}
