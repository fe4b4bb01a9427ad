/*
 * Runs a report's process groups one after another, and within each group runs its steps in
 * parallel on a fixed thread pool. Each step fans out one task per data source, and each data
 * source fans out one task per entity, or runs a single task with the general entity when the
 * group lists none. Each step's results are flattened and sorted back into the input's data-source
 * order before instrumentation sees them. Registered instrumentation is notified at the start and
 * end of the process, each group, each step and each step/data-source pair. When run finishes, the
 * step pool is shut down and every data source is cleaned up, so the pool accepts no further
 * steps.
 */
package jaltenix.css.report.process;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.AsyncUtils;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepDataFetcher;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ModuleStepProcessorInputSanitizer;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.options.LanguageOption;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class ModuleStepProcessor {

	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepProcessor.class.getName());
	protected final ModuleStepProcessorInput mInput;
	protected final InstrumentationHandler<IProcessInstrumentation> mInstrumentationHandler;
	protected final ExecutorService mStepExecutor;
	/**
	 * Captured from the constructing thread and set again on async worker threads, so class
	 * lookups there use the same loader as the caller.
	 */
	private final ClassLoader mClassLoader;

	/**
	 * The pool size comes from the input's maximum parallel steps, so at most that many group
	 * steps run at once; newFixedThreadPool throws IllegalArgumentException for a size below one.
	 * The threads are daemons, so they never keep the JVM alive.
	 */
	private static ExecutorService getStepExecutor(ModuleStepProcessorInput pInput) {
		return Executors.newFixedThreadPool(pInput.getMaxParallelSteps(), r -> {
			Thread t = new Thread(r);
			t.setName("module-step-processor-" + t.getId());
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Ctor
	 *
	 * @param pInput
	 */
	public ModuleStepProcessor(ModuleStepProcessorInput pInput) {
		mInput = pInput;
		mInstrumentationHandler = new InstrumentationHandler<>();
		mStepExecutor = getStepExecutor(pInput);
		// Both constructors share this setup; they differ only in the initial instrumentation
		// list.
		mClassLoader = Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Ctor
	 *
	 * @param pInput
	 * @param pInstrumentation
	 */
	public ModuleStepProcessor(ModuleStepProcessorInput pInput,
							   List<IProcessInstrumentation> pInstrumentation) {
		mInput = pInput;
		mInstrumentationHandler = new InstrumentationHandler<>(pInstrumentation);
		mStepExecutor = getStepExecutor(pInput);
		mClassLoader = Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Adds additional instrumentation to be executed
	 *
	 * @param pInstrumentation
	 * @param <T>
	 */
	public <T extends IProcessInstrumentation> void addInstrumentation(T pInstrumentation) {
		mInstrumentationHandler.addInstrumentation(pInstrumentation);
	}

	/**
	 * Runs all process groups
	 */
	public void run() {
		String methodName = "run";
		LOG.logFineEntering(methodName);

		try {
			// Sanitizing before the first notification means instrumentation receives already
			// normalised input.
			sanitizeInput();

			mInstrumentationHandler.notify(inst -> inst.onProcessStart(mInput));
			sanitizeInput(); // Sanitize again after instrumentation has seen the input

			for (ProcessGroup processGroup : mInput.getProcessGroups()) {
				runProcessGroup(processGroup);
			}

			mInstrumentationHandler.notify(IProcessInstrumentation::onProcessEnd);
		} finally {
			// Placed in finally so the pool and data sources are released even when a group or an
			// instrumentation callback throws.
			cleanup();
		}

		LOG.logFineExiting(methodName);
	}

	private void cleanup() {
		String methodName = "cleanup";

		// shutdown lets already submitted tasks finish; the check skips the log and call when the
		// pool is already shut down.
		if (!mStepExecutor.isShutdown()) {
			LOG.logInfo(methodName, "Shutting down step thread pool");
			mStepExecutor.shutdown();
		}

		LOG.logInfo(methodName, "Cleaning up environments {0}", mInput.getDataSources().stream().map(CSSDataSource::getName).toList());
		mInput.getDataSources().forEach(CSSDataSource::cleanup);
	}

	/**
	 * Runs all queries registered to the process group
	 *
	 * @param pProcessGroup
	 */
	protected void runProcessGroup(final ProcessGroup pProcessGroup) {
		String methodName = "runProcessGroup";
		LOG.logFineEntering(methodName, pProcessGroup);

		mInstrumentationHandler.notify(inst -> inst.onProcessGroupStart(pProcessGroup));

		// Each group step is run in a separate thread

		List<CompletableFuture<Void>> pgFutures = pProcessGroup.getProcessGroupSteps().stream()
				.map(groupStep -> CompletableFuture.runAsync(() -> runProcessGroupStep(groupStep), mStepExecutor))
				.toList();

		// Blocking here keeps groups strictly sequential: the next group starts, and
		// onProcessGroupEnd fires, only after every step of this group has completed.
		AsyncUtils.awaitFutures(pgFutures);

		mInstrumentationHandler.notify(inst -> inst.onProcessGroupEnd(pProcessGroup));

		LOG.logFineExiting(methodName);
	}

	/**
	 * Runs all records against each environment
	 *
	 * @param pStep
	 */
	protected List<ModuleStepData> runProcessGroupStep(final ProcessGroupStep pStep) {
		String methodName = "runProcessGroupStep";

		return useStepLoggingContext(pStep, () -> {

			LOG.logFineEntering(methodName, pStep);

			mInstrumentationHandler.notify(inst -> inst.onProcessGroupStepStart(pStep));

			// The first data source is the primary one; with an empty source list, get(0) throws
			// IndexOutOfBoundsException before any task starts.
			CSSDataSource primarySource = mInput.getDataSources().get(0);

			// Run each environment in a separate thread
			List<CompletableFuture<List<ModuleStepData>>> envFutures = mInput.getDataSources().stream().map(env ->
					CompletableFuture.supplyAsync(() -> {
						// supplyAsync without an executor runs on the default async pool, whose
						// threads do not carry this loader, so it is set explicitly before any
						// work.
						Thread.currentThread().setContextClassLoader(mClassLoader);
						// Primary status is decided by name, so any source whose name equals the
						// first source's name is also treated as primary.
						return runProcessGroupStepEnvironment(pStep, env, FlexCommonUtils.areEqual(env.getName(), primarySource.getName()));
					})).toList();

			// Maps each source name to its position so results can be reordered; if two sources
			// share a name, the later index wins.
			Map<String, Integer> inputSourceIndexMap = new HashMap<>();
			for (int srcIndex = 0; srcIndex < mInput.getDataSources().size(); srcIndex++) {
				inputSourceIndexMap.put(mInput.getDataSources().get(srcIndex).getName(), srcIndex);
			}

			// Sorting by source position makes output order independent of finishing order; for
			// sources [A, B] where B finishes first, A's data still comes first. The sort is
			// stable, so the per-entity order inside one source is kept.
			List<ModuleStepData> results = AsyncUtils.awaitFutures(envFutures).stream()
					.flatMap(Collection::stream)
					.sorted(Comparator.comparing(stepData -> inputSourceIndexMap.get(stepData.getDataSource().getName())))
					.toList();

			mInstrumentationHandler.notify(inst -> inst.onProcessGroupStepEnd(pStep, results));

			LOG.logFineExiting(methodName);
			return results;
		});
	}

	/**
	 * Executes all records for a specific process group and environment
	 *
	 * @param pDataSource
	 * @param pStep
	 */
	protected List<ModuleStepData> runProcessGroupStepEnvironment(final ProcessGroupStep pStep,
																  final CSSDataSource pDataSource,
																  final boolean pIsPrimarySource) {
		String methodName = "runProcessGroupStepEnvironment";

		return useStepLoggingContext(pStep, () -> {
			LOG.logFineEntering(methodName, pStep, pDataSource, pIsPrimarySource);

			mInstrumentationHandler.notify(inst -> inst.onStepDataSourceStart(pStep, pDataSource));

			// Collects one ModuleStepData per entity, or exactly one when the group has no
			// entities.
			List<ModuleStepData> entityNodes = new ArrayList<>();
			List<ModuleEntity> entities = pStep.getProcessGroup().getEntities();

			if (FlexCommonUtils.isEmpty(entities)) {
				// A null entity is turned into the general process entity further down.
				entityNodes.add(runProcessGroupStepEnvironmentEntityWithExceptionHandling(pStep, pDataSource, null, pIsPrimarySource));
			} else {
				// Run each entity in a separate task
				List<CompletableFuture<ModuleStepData>> entityFutures = entities.stream()
						.map(entity -> CompletableFuture.supplyAsync(() -> {
							Thread.currentThread().setContextClassLoader(mClassLoader);
							// Each entity task also runs inside the step's logging context and
							// with the captured class loader.
							return useStepLoggingContext(pStep, () -> runProcessGroupStepEnvironmentEntityWithExceptionHandling(pStep, pDataSource, entity, pIsPrimarySource));
						})).toList();

				entityNodes.addAll(AsyncUtils.awaitFutures(entityFutures));
			}

			mInstrumentationHandler.notify(inst -> inst.onStepDataSourceEnd(pStep, pDataSource, entityNodes));

			LOG.logFineExiting(methodName);
			return entityNodes;
		});
	}

	/**
	 * Wraps the two checked environment exceptions in CompletionException so they can leave a
	 * supplyAsync lambda; other runtime exceptions pass through unchanged.
	 */
	protected ModuleStepData runProcessGroupStepEnvironmentEntityWithExceptionHandling(final ProcessGroupStep pStep,
																					   final CSSDataSource pEnvironment,
																					   @Nullable final ModuleEntity pEntity,
																					   final boolean pIsPrimarySource) {
		try {
			return runProcessGroupStepEnvironmentEntity(pStep, pEnvironment, pEntity, pIsPrimarySource);
		} catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
			throw new CompletionException(pE);
		}
	}

	/**
	 * Runs all records for a specific process group step, environment and entity
	 *
	 * @param pStep
	 * @param pEnvironment
	 * @param pEntity
	 * @return
	 * @throws EnvironmentConnectionException
	 * @throws EnvironmentFetchingException
	 */
	protected ModuleStepData runProcessGroupStepEnvironmentEntity(final ProcessGroupStep pStep,
																   final CSSDataSource pEnvironment,
																   @Nullable final ModuleEntity pEntity,
																   final boolean pIsPrimarySource)
			throws EnvironmentConnectionException, EnvironmentFetchingException {
		String methodName = "runProcessGroupStepEnvironmentEntity";

		LOG.logFineEntering(methodName, pStep, pEnvironment, pEntity);

		// Create an empty entity if we don't have one
		final ModuleEntity entity = pEntity == null
				? ProcessGroup.GENERAL_PROCESS_ENTITY
				: new ModuleEntity(pEntity.getId(), pEntity.getName(), pEntity.getContext());

		// Set before/after entity hooks.
		// Only do this for CSSEnvironment data sources and not for the default entity
		CSSEnvironment environment = pEnvironment instanceof CSSEnvironment cssEnvironment ? cssEnvironment : null;
		// Hooks run only for CSSEnvironment sources and never for the default entity, so plain
		// data sources go straight to fetching.
		boolean invokeEntityHooks = environment != null && !entity.isDefaultEntity();

		Map<String, String> replacementTokens = null;
		if (invokeEntityHooks) {
			replacementTokens = new HashMap<>();
			// Order matters: language tokens first, then enrichment, then entity tokens, so the
			// entity tokens hold the enriched id and context.
			populateReplacementTokensForLanguageOption(replacementTokens);
			enrichModuleEntity(environment, pStep.getModuleStep(), entity);
			populateReplacementTokensForEntity(replacementTokens, entity);
			// If this hook throws, the try below is never entered and the after hook does not run.
			environment.beforeEntityExecution(pStep.getModuleStep(), entity, replacementTokens);
		}

		try {
			// The fetcher receives the per-task entity copy and the shared instrumentation
			// handler, so fetch-level events reach the same listeners.
			ModuleStepDataFetcher dataFetcher = new ModuleStepDataFetcher(
					pStep, pEnvironment, pIsPrimarySource, getDataStoreFactory(), entity, mInstrumentationHandler);

			ModuleStepData stepEnvData = dataFetcher.fetch();
			LOG.logFineExiting(methodName);
			return stepEnvData;
		} finally {
			// Runs even when fetching throws, with the same token map the before hook received.
			if (invokeEntityHooks) {
				environment.afterEntityExecution(pStep.getModuleStep(), entity, replacementTokens);
			}
		}
	}

	private void populateReplacementTokensForEntity(Map<String, String> replacementTokens, ModuleEntity entity) {
		// Tokens are keyed by each key's replacement token, with values converted by that key.
		replacementTokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(), MetadataTokenKey.ENTITY_ID.toReplacementValue(entity.getId()));
		replacementTokens.put(MetadataTokenKey.CONTEXT_VALUE.getReplacementToken(), MetadataTokenKey.CONTEXT_VALUE.toReplacementValue(entity.getContext()));
	}

	private void populateReplacementTokensForLanguageOption(Map<String, String> replacementTokens) {
		// Uses only the first registered instrumentation that is a LanguageOption; with none, or
		// with no language input, no language tokens are added.
		LanguageOption languageOption = mInstrumentationHandler.getRegisteredInstrumentation().stream()
				.filter(LanguageOption.class::isInstance)
				.map(LanguageOption.class::cast)
				.findFirst()
				.orElse(null);

		if (languageOption != null && languageOption.getLanguageInput() != null) {
			replacementTokens.put(MetadataTokenKey.LANGUAGE.getReplacementToken(), MetadataTokenKey.LANGUAGE.toReplacementValue(languageOption.getLanguageInput().language()));
			replacementTokens.put(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(), MetadataTokenKey.NLS_LANGUAGE.toReplacementValue(languageOption.getLanguageInput().nlsLanguage()));
		}
	}

	protected void enrichModuleEntity(final CSSEnvironment pEnvironment,
									  final ModuleStep pModuleStep,
									  final ModuleEntity pEntity) throws EnvironmentFetchingException, EnvironmentConnectionException {
		String methodName = "enrichModuleEntity";

		// Only a non-default entity with a known entity type, and a missing id or context,
		// triggers a lookup.
		if (!pEntity.isDefaultEntity()) {
			final EntityType entityType = pModuleStep.getEntityTypeObject();
			boolean needsEnrichment = FlexCommonUtils.isEmpty(pEntity.getId()) || FlexCommonUtils.isEmpty(pEntity.getContext());

			if (entityType != null && needsEnrichment) {
				// The lookup uses a fresh MetadataTokens token set, not the entity token map built
				// by the caller.
				final List<ModuleEntity> lovEntities = pEnvironment.getEntities(entityType, new MetadataTokens().getReplacementTokens());

				// Candidates are matched by name, and the first match wins.
				Optional<ModuleEntity> lovEntity = lovEntities.stream()
						.filter(candidate -> FlexCommonUtils.areEqual(candidate.getName(), pEntity.getName()))
						.findFirst();

				lovEntity.ifPresent(match -> {
					// The id is replaced whenever it differs, even if the match's id is empty; the
					// context is replaced only when the match has a non-empty one. Example: an
					// entity with an empty id and context "C1", matched to a candidate with id "7"
					// and an empty context, ends with id "7" and context "C1".
					if (FlexCommonUtils.areNotEqual(pEntity.getId(), match.getId())) {
						LOG.logInfo(methodName, "Use Id {0} for {1}", match.getId(), pEntity.getName());
						pEntity.setId(match.getId());
					}

					if (FlexCommonUtils.isNotEmpty(match.getContext()) &&
							FlexCommonUtils.areNotEqual(pEntity.getContext(), match.getContext())) {
						LOG.logInfo(methodName, "Use Context {0} for {1}", match.getContext(), pEntity.getName());
						pEntity.setContext(match.getContext());
					}
				});
			}
		}
	}

	/**
	 * Subclasses can override this to supply a different record store factory; by default it
	 * returns the input's factory.
	 */
	protected DataRecordStoreFactory getDataStoreFactory() {
		return mInput.getDataRecordStoreFactory();
	}

	private void sanitizeInput() {
		// A new sanitizer is created on each call and mutates mInput in place.
		new ModuleStepProcessorInputSanitizer().sanitize(mInput);
	}

	/**
	 * Saves the current context name, sets it to the step's name for the duration of the supplier,
	 * and restores it in finally, so nested calls restore the outer name even when the supplier
	 * throws.
	 */
	protected <T> T useStepLoggingContext(ProcessGroupStep pStep, Supplier<T> pFunction) {
		NamedContext ctx = FlexContext.singleton().getContext("jaltenix.css.plugin");
		String original = ctx.getString("contextName");

		ctx.putString("contextName", reportStepPluginLogContextName(pStep));
		try {
			return pFunction.get();
		} finally {
			ctx.putString("contextName", original);
		}
	}

	private static String reportStepPluginLogContextName(ProcessGroupStep pStep) {
		final ModuleStep moduleStep = pStep.getModuleStep();
		// Joins the module code and step code with a hyphen, for example module "AP" and step "S1"
		// give "AP-S1".
		return moduleStep.getModuleCode() + "-" + moduleStep.getCode();
	}
}
