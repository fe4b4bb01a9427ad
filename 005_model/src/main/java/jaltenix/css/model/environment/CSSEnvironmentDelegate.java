/*
 * Wraps another CSSEnvironment and forwards each call to it through the plugin integration chosen
 * by the application type. Checked environment exceptions that come back wrapped in
 * FlexRuntimeException are unwrapped and re-raised. Entity lists and field list data are kept for
 * 60 minutes under string keys. List-data SQL results sit in a loading cache that reloads them on
 * a single background thread. Callers pair acquire with release, and a cleanup request runs the
 * delegate's cleanup only once the use count falls to zero. The shutdown path waits a bounded time
 * for users and then cleans up regardless.
 */
package jaltenix.css.model.environment;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexThreadFactory;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CSSEnvironmentDelegate extends CSSEnvironment {

	private static final FlexLogger LOG = FlexLogger.getLogger(CSSEnvironmentDelegate.class.getName());
	/**
	 * With Guava's refreshAfterWrite, a read of an entry older than 30 minutes starts a reload on
	 * mListDataRefreshExecutor and returns the old set meanwhile. After 24 hours the entry expires
	 * and the next read loads synchronously.
	 */
	private static final Duration LIST_DATA_REFRESH_DURATION = Duration.ofMinutes(30);
	private static final Duration LIST_DATA_EXPIRE_DURATION = Duration.ofHours(24);
	/**
	 * Bound, in seconds, for each of the two awaitTermination calls in
	 * shutdownListDataRefreshExecutor, so that shutdown can take up to 20 seconds in total.
	 */
	private static final long LIST_DATA_SHUTDOWN_AWAIT_SECONDS = 10;
	/**
	 * Total time waitForActiveReferencesToComplete polls for mUseCount to drop to zero before a
	 * forced cleanup goes ahead.
	 */
	private static final long ENVIRONMENT_SHUTDOWN_AWAIT_SECONDS = 10;
	
	private final CSSEnvironment mDelegate;
	private final CSSApplicationTypeEnum mApplicationType;

	/**
	 * Keyed by getEntityCacheKey, so the same entity type with a different replacement-token map
	 * is fetched and cached separately.
	 */
	private final Cache<String, List<ModuleEntity>> mEntityCache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.MINUTES).build();
	private final Cache<String, Set<CSSListItem>> mFilterCache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.MINUTES).build();
	/**
	 * One thread means asynchronous reloads run one at a time. Once this executor is shut down in
	 * stopListDataRefreshWork, no further reloads can be submitted to it.
	 */
	private final ExecutorService mListDataRefreshExecutor =
			Executors.newSingleThreadExecutor(new FlexThreadFactory("ListDataCacheRefresh", true));

	private final LoadingCache<CSSListDataSql, Set<CSSListItem>> mListDataCache =
			CacheBuilder.newBuilder()
					.refreshAfterWrite(LIST_DATA_REFRESH_DURATION)
					.expireAfterWrite(LIST_DATA_EXPIRE_DURATION)
					.build(CacheLoader.asyncReloading(new CacheLoader<>() {
		@Override
		public Set<CSSListItem> load(CSSListDataSql pListDataSql) throws EnvironmentFetchingException, EnvironmentConnectionException {
			// Checked again inside the loader because a reload can start on the refresh thread
			// after shutdown has begun. Throwing here stops it from querying the delegate.
			if (CSSServer.singleton().isShuttingDown()) {
				throw new EnvironmentConnectionException("Server is shutting down");
			}
			LOG.logInfo("loadListDataCache", "Loading environment list data {0}", new Object[]{pListDataSql});
			return fetchListData(pListDataSql);
		}
	}, mListDataRefreshExecutor));

	/**
	 * Returned as the live lists by the getters below, so callers fill or read them in place.
	 */
	private final List<Long> mRefCredentialIds = new ArrayList<>();
	private final List<Long> mRefCredentialStoreIds = new ArrayList<>();
	private final Object mCleanupLock = new Object();
	/**
	 * Incremented by acquire and decremented by release. At zero, a pending cleanup request may
	 * run.
	 */
	private final AtomicInteger mUseCount = new AtomicInteger(0);
	/**
	 * Both flags are read and written only while holding mCleanupLock. mCleanupCompleted is set
	 * once and never cleared.
	 */
	private boolean mCleanupRequested = false;
	private boolean mCleanupCompleted = false;

	public CSSEnvironmentDelegate(CSSEnvironment pEnvironment, CSSApplicationTypeEnum pApplicationType) {
		super("Proxy", Map.of());
		mDelegate = pEnvironment;
		mApplicationType = pApplicationType;
	}

	public CSSApplicationTypeEnum getApplicationType() {
		return mApplicationType;
	}

	@SuppressWarnings("unchecked")
	public <T extends CSSEnvironment> T getDelegate() { return (T) mDelegate; }

	@Override
	public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return runWithPluginClassLoader(() -> mDelegate.getTotalCount(pFetchContext));
	}

	@Override
	public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return runWithPluginClassLoader(() -> mDelegate.getData(pFetchContext));
	}

	@Override
	public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
		return runWithPluginClassLoaderUnchecked(() -> mDelegate.getMillisecondsFromDateTimeField(pField));
	}

	@Override
	public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql,
														Map<String, String> pReplacementTokens) throws EnvironmentFetchingException, EnvironmentConnectionException {
		return runWithPluginClassLoader(() -> mDelegate.getTranslationData(pSql, pReplacementTokens));
	}

	@Override
	public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		final String methodName = "getEntities";
		String cacheKey = getEntityCacheKey(pEntityType, pReplacementTokens);
		// A hit returns the cached list without calling the delegate. For example, entity code E1
		// with tokens {a=1} is looked up under the key "E1 | {a=1}".
		if (mEntityCache.asMap().containsKey(cacheKey)) {
			return mEntityCache.getIfPresent(cacheKey);
		}
		LOG.logFinest(
				methodName,
				"Cache miss for environment entities {0}",
				new Object[]{cacheKey});
		// The list is sorted by entity name before caching, so every hit returns the same
		// unmodifiable, ordered list.
		List<ModuleEntity> fetchedResults =
				runWithPluginClassLoader(() -> mDelegate.getEntities(pEntityType, pReplacementTokens).stream()
					.sorted(Comparator.comparing(ModuleEntity::getName))
					.toList()
				);
		mEntityCache.put(cacheKey, fetchedResults);

		return fetchedResults;
	}

	@Override
	public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		final String methodName = "getFieldListData";
		String cacheKey = getFilterCacheKey(pModuleStep, pField, pReplacementTokens);
		if (mFilterCache.asMap().containsKey(cacheKey)) {
			return mFilterCache.getIfPresent(cacheKey);
		}
		LOG.logFinest(
				methodName,
				"Cache miss for environment filter data {0}",
				new Object[]{cacheKey});

		// The TreeSet compares lower-cased labels, so items whose labels differ only in case
		// collapse into one. For example, "Apple" followed by "apple" keeps only the first.
		Set<CSSListItem> fetchedResults =
				runWithPluginClassLoader(() -> mDelegate.getFieldListData(pModuleStep, pField, pReplacementTokens).stream()
					.collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(li -> li.getLabel().toLowerCase())))))
				;
		mFilterCache.put(cacheKey, fetchedResults);

		return fetchedResults;
	}

	@Override
	public Set<CSSListItem> evalListData(List<CSSListDataSql> pListDataSqls) throws EnvironmentFetchingException, EnvironmentConnectionException {
		// Refuses new lookups once the server is shutting down, even when the result is already
		// cached.
		if (CSSServer.singleton().isShuttingDown()) {
			throw new EnvironmentConnectionException("Server is shutting down");
		}
		if (FlexCommonUtils.isEmpty(pListDataSqls)) {
			return Set.of();
		}

		// Merges the results of all queries under the same case-insensitive label order. When two
		// queries yield the same label, the item from the earlier query is kept.
		Set<CSSListItem> results = new TreeSet<>(Comparator.comparing(li -> li.getLabel().toLowerCase()));
		for (CSSListDataSql listDataSql : pListDataSqls) {
			results.addAll(getListDataFromCache(listDataSql));
		}

		return results;
	}

	/**
	 * Loader body for mListDataCache. It asks the delegate for one query at a time, so each cache
	 * entry holds the result of exactly one CSSListDataSql.
	 */
	private Set<CSSListItem> fetchListData(CSSListDataSql pListDataSql) throws EnvironmentFetchingException, EnvironmentConnectionException {
		if (CSSServer.singleton().isShuttingDown()) {
			throw new EnvironmentConnectionException("Server is shutting down");
		}
		return runWithPluginClassLoader(() -> mDelegate.evalListData(List.of(pListDataSql)));
	}

	/**
	 * Converts a FlexRuntimeException whose cause is one of the two checked environment exceptions
	 * back into that checked exception. Any other cause is rethrown as the original
	 * FlexRuntimeException.
	 */
	private <T> T runWithPluginClassLoader(PluginIntegration.RunSupplier<T> pStatement) throws EnvironmentFetchingException, EnvironmentConnectionException {
		try {
			return runWithPluginClassLoaderUnchecked(pStatement);
		}
		catch (FlexRuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof EnvironmentFetchingException environmentFetchingException) {
				throw environmentFetchingException;
			}
			else if (cause instanceof EnvironmentConnectionException environmentConnectionException) {
				throw environmentConnectionException;
			}
			throw e;
		}
	}

	private <T> T runWithPluginClassLoaderUnchecked(PluginIntegration.RunSupplier<T> pStatement) {
		// Every forwarded call passes through here, using the plugin integration instance for
		// mApplicationType.
		return PluginIntegrationFactory.getInstance(mApplicationType).runStatement(pStatement);
	}

	/**
	 * Guava reports a checked exception from the loader as ExecutionException and a runtime one as
	 * UncheckedExecutionException. The cause is what gets rethrown.
	 */
	private Set<CSSListItem> getListDataFromCache(CSSListDataSql pListDataSql) throws EnvironmentFetchingException, EnvironmentConnectionException {
		try {
			return mListDataCache.get(pListDataSql);
		}
		catch (ExecutionException | UncheckedExecutionException e) {
			rethrowListDataCacheException(e.getCause());
		}

		// Reached only because Java's flow analysis cannot see that rethrowListDataCacheException
		// throws on every path.
		return Set.of();
	}

	/**
	 * Environment exceptions and unchecked throwables pass through as they are. Any other checked
	 * cause is wrapped in EnvironmentFetchingException.
	 */
	private void rethrowListDataCacheException(Throwable pCause) throws EnvironmentFetchingException, EnvironmentConnectionException {
		if (pCause instanceof EnvironmentFetchingException environmentFetchingException) {
			throw environmentFetchingException;
		}
		if (pCause instanceof EnvironmentConnectionException environmentConnectionException) {
			throw environmentConnectionException;
		}
		if (pCause instanceof Error error) {
			throw error;
		}
		if (pCause instanceof RuntimeException runtimeException) {
			throw runtimeException;
		}

		throw new EnvironmentFetchingException(pCause);
	}

	@Override
	public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
		return runWithPluginClassLoaderUnchecked(() -> mDelegate.checkConditionExists(pConfig));
	}

	/**
	 * Returns false without consulting the delegate.
	 */
	protected boolean checkConditionExists0(SQLCheckExistsConditionConfig pConfig) {
		return false;
	}

	@Override
	public String getLanguageDisplayName(String pLanguage) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return runWithPluginClassLoader(() -> mDelegate.getLanguageDisplayName(pLanguage));
	}

	@Override
	public <T> List<T> fetchDataForSql(String pSql,
									   Function<Map<String, Object>, T> pRowMapper) throws EnvironmentFetchingException, EnvironmentConnectionException {
		return runWithPluginClassLoader(() -> mDelegate.fetchDataForSql(pSql, pRowMapper));
	}

	private String getEntityCacheKey(EntityType pEntityType, Map<String, String> pReplacementTokens) {
		// Relies on the map's toString, so two maps holding the same entries but iterating in a
		// different order produce different keys.
		return String.format("%s | %s", pEntityType.getCode(), pReplacementTokens.toString());
	}
	private String getFilterCacheKey(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) {
		return String.format("%s | %s | %s", pModuleStep.getCode(), pField.getCode(), pReplacementTokens.toString());
	}

	public List<Long> getRefCredentialIds() {
		return mRefCredentialIds;
	}

	public List<Long> getRefCredentialStoreIds() {
		return mRefCredentialStoreIds;
	}

	/**
	 * Increments inside the lock so that requestCleanup, which checks the count under the same
	 * lock, cannot clean up between the state checks and the increment.
	 */
	public void acquire() {
		synchronized (mCleanupLock) {
			if (mCleanupCompleted) {
				throw new IllegalStateException("CSSEnvironmentDelegate already cleaned up");
			}
			if (CSSServer.singleton().isShuttingDown()) {
				throw new IllegalStateException("Server is shutting down");
			}
			mUseCount.incrementAndGet();
		}
	}

	public void release() {
		// The decrement happens outside the lock. A release without a matching acquire drives the
		// count to -1, and the next line restores it to 0.
		int remaining = mUseCount.decrementAndGet();
		if (remaining < 0) {
			mUseCount.incrementAndGet();
			return;
		}
		if (remaining == 0) {
			synchronized (mCleanupLock) {
				// The count is rechecked under the lock because an acquire may have raised it
				// again after the decrement above.
				boolean shouldCleanup = mCleanupRequested && !mCleanupCompleted && mUseCount.get() == 0;
				if (shouldCleanup) {
					cleanup0();
				}
			}
		}
	}

	public void requestCleanup() {
		synchronized (mCleanupLock) {
			// Only the first request goes on, and later calls return at once.
			if (mCleanupCompleted || mCleanupRequested) {
				return;
			}
			mCleanupRequested = true;
		}
		// Runs outside the lock because it can block for up to 20 seconds while the refresh thread
		// stops.
		stopListDataRefreshWork();
		synchronized (mCleanupLock) {
			// If users remain, nothing happens here, and the release that brings the count to zero
			// performs the cleanup.
			boolean shouldCleanup = (mUseCount.get() == 0) && !mCleanupCompleted;
			if (shouldCleanup) {
				cleanup0();
			}
		}
	}

	/**
	 * Unlike requestCleanup, this always reaches cleanup0, after waiting at most
	 * ENVIRONMENT_SHUTDOWN_AWAIT_SECONDS for users to release.
	 */
	public void forceCleanupForShutdown() {
		synchronized (mCleanupLock) {
			if (mCleanupCompleted) {
				return;
			}
			mCleanupRequested = true;
		}
		stopListDataRefreshWork();
		waitForActiveReferencesToComplete();
		cleanup0();
	}

	private void stopListDataRefreshWork() {
		// Invalidating first drops the cached sets, so later reads must load again. The
		// server-shutdown check then fails them.
		mListDataCache.invalidateAll();
		shutdownListDataRefreshExecutor();
	}

	private void waitForActiveReferencesToComplete() {
		final String methodName = "waitForActiveReferencesToComplete";
		long deadlineNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(ENVIRONMENT_SHUTDOWN_AWAIT_SECONDS);
		while (mUseCount.get() > 0 && System.nanoTime() < deadlineNanos) {
			try {
				// Polls every 100 ms, which gives about 100 checks within the 10 second deadline.
				// An interrupt ends the wait early and keeps the thread's interrupt flag set.
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Only a warning is logged, and the caller goes on to clean up while these lookups are
		// still running.
		if (mUseCount.get() > 0) {
			LOG.logWarning(
					methodName,
					"Force environment cleanup with {0} active lookup(s) still in progress.",
					new Object[]{mUseCount.get()});
		}
	}

	@Override
	public void beforeEntityExecution(ModuleStep pModuleStep, ModuleEntity pEntity, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		runWithPluginClassLoader(() -> {
			mDelegate.beforeEntityExecution(pModuleStep, pEntity, pReplacementTokens);
			// The supplier has to return a value, so the void delegate call is wrapped to return
			// null.
			return null;
		});
	}

	@Override
	public void afterEntityExecution(ModuleStep pModuleStep, ModuleEntity pEntity, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		runWithPluginClassLoader(() -> {
			mDelegate.afterEntityExecution(pModuleStep, pEntity, pReplacementTokens);
			return null;
		});
	}

	@Override
	public void cleanup() {
		requestCleanup();
	}

	/**
	 * Sets the completed flag before invoking the delegate, so concurrent callers return early. If
	 * the delegate's cleanup throws, it is not retried.
	 */
	private void cleanup0() {
		synchronized (mCleanupLock) {
			if (mCleanupCompleted) {
				return;
			}
			mCleanupCompleted = true;
		}
		final String methodName = "cleanup0";
		LOG.logInfo(methodName, "Invoke cleanup on {0}", new Object[]{mDelegate});
		runWithPluginClassLoaderUnchecked(() -> {
			mDelegate.cleanup();
			return null;
		});
	}

	private void shutdownListDataRefreshExecutor() {
		final String methodName = "shutdownListDataRefreshExecutor";
		// Lets queued reloads finish first. If that takes longer than the bound, shutdownNow
		// interrupts the worker and drops the remaining queue.
		mListDataRefreshExecutor.shutdown();
		try {
			if (!mListDataRefreshExecutor.awaitTermination(LIST_DATA_SHUTDOWN_AWAIT_SECONDS, TimeUnit.SECONDS)) {
				LOG.logWarning(
						methodName,
						"List data refresh executor did not terminate within {0}s; forcing shutdown.",
						new Object[]{LIST_DATA_SHUTDOWN_AWAIT_SECONDS});
				mListDataRefreshExecutor.shutdownNow();
				if (!mListDataRefreshExecutor.awaitTermination(LIST_DATA_SHUTDOWN_AWAIT_SECONDS, TimeUnit.SECONDS)) {
					LOG.logWarning(methodName, "List data refresh executor did not terminate after shutdownNow.");
				}
			}
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and still forces the executor down.
			Thread.currentThread().interrupt();
			mListDataRefreshExecutor.shutdownNow();
		}
	}
}
