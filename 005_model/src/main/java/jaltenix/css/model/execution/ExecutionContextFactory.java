/*
 * Turns a stored execution id into a plugin ExecutionContext by reading the execution, its request
 * and its plugin version through one shared transaction. The request's run type picks the kind of
 * context: a migration run gets a MigrationExecutionContext, anything else a
 * ReportExecutionContext. Both kinds first go through initializeCtx, which copies license, version
 * and request fields and converts the request's data sources with toDataSources. The report path
 * then adds a process input built from the request inputs. The migration path adds plan, migration
 * and option data and finishes with endpoint resolution, which reads the data sources that
 * initializeCtx already stored on the context.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.execution.datasource.PluginDataSourceFactory;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.RequestInputJSONMapper;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one transaction, and every table read it makes, plus those made by the
 * data source factories and the endpoint resolver it creates, goes through that transaction.
 */
public class ExecutionContextFactory {

	private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionContextFactory.class.getName());

	/**
	 * Shared by all lookups in get, the migration plan reads, toDataSources and
	 * FlexDeployEndpointResolver.
	 */
	private final FlexTransaction mTransaction;

	public ExecutionContextFactory(FlexTransaction pTransaction) {
		mTransaction = pTransaction;
	}

	/**
	 * Reads the execution first because its request id and plugin version id are needed to load
	 * the other two rows; all three use the ForUpdate selects on the shared transaction.
	 */
	public ExecutionContext get(Long pExecutionId) throws SQLException {

		ExecutionDBRow execution = ExecutionDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, pExecutionId);
		RequestDBRow request = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, execution.getRequestId());
		PluginVersionDBRow pluginVersion = PluginVersionDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, execution.getPluginVersionId());

		// REPORT is the default, and only a run type exactly equal to the enum name "MIGRATION"
		// switches it; the comparison is case sensitive, so "migration" still produces a report
		// context.
		PluginOperationEnum operation = PluginOperationEnum.REPORT;

		if (CSSRunTypeEnum.MIGRATION.name().equals(request.getRunType())) {
			operation = PluginOperationEnum.MIGRATION;
		}

		ExecutionContext ctx;

		switch (operation) {
		case REPORT:
			ctx = toReportExecutionCtx(request, pluginVersion, execution);
			break;
		case MIGRATION:
			ctx = toMigrationExecutionCtx(request, pluginVersion, execution);
			break;
		default:
			// Only REPORT or MIGRATION can be assigned above, so this branch is not reached by the
			// code in this method.
			throw new IncompatibleClassChangeError();
		}

		return ctx;
	}

	/**
	 * Builds the report context: common fields first, then the output title, then the process
	 * input.
	 */
	private ReportExecutionContext toReportExecutionCtx(
			RequestDBRow pRequestRow,
			PluginVersionDBRow pPluginRow,
			ExecutionDBRow pExecutionRow) throws SQLException {

		ReportExecutionContext ctx = new ReportExecutionContext();

		initializeCtx(ctx, pRequestRow, pPluginRow, pExecutionRow);
		// The output title is the request name passed through
		// RequestDBAccess.removeSuffixFromName, while initializeCtx keeps the unmodified name as
		// the request name.
		ctx.setOutputTitle(RequestDBAccess.removeSuffixFromName(pRequestRow.getName()));

		PluginProcessInput input = toReportProcessInput(pRequestRow, pExecutionRow);
		ctx.setPluginProcessInput(input);

		return ctx;
	}

	/**
	 * Builds the migration context from the common fields, the plan and plan migration rows, the
	 * mapped request inputs and the resolved endpoints.
	 */
	private MigrationExecutionContext toMigrationExecutionCtx(
			RequestDBRow pRequestRow,
			PluginVersionDBRow pPluginRow,
			ExecutionDBRow pExecutionRow) throws SQLException {

		MigrationExecutionContext ctx = new MigrationExecutionContext();

		initializeCtx(ctx, pRequestRow, pPluginRow, pExecutionRow);

		RequestInputJSONMapper jsonRequestMapper = new RequestInputJSONMapper();

		// The request input rows are read once and the same list is handed to each mapper call
		// below.
		List<RequestInputDBRow> inputs = pRequestRow.getRequestInputDBRows();

		// Load plan row...
		CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, pRequestRow.getPlanId());
		// Get migration data...
		CssPlanMigrationDBRow migrationRow = CssPlanMigrationDBRow.getTableDef().selectByPrimaryKey(mTransaction, pRequestRow.getPlanMigrationId());

		// The plan id comes from the request row, while the plan name comes from the plan row
		// loaded above.
		ctx.setPlanId(pRequestRow.getPlanId());
		ctx.setPlanName(planRow.getName());
		ctx.setMigrationProperties(jsonRequestMapper.getMigrationProperties(inputs));

		// When no plan migration row is found, the context's error policy is left at whatever
		// value it already holds.
		if (migrationRow != null) {
			ctx.setErrorPolicy(migrationRow.toDataObject().getErrorPolicy());
		}

		ctx.setMigrationSteps(jsonRequestMapper.getMigrationSteps(inputs));

			// Each run option key that names a MetadataTokenKey constant becomes a replacement
			// token with the value's string form, and a null value stays null; any exception in
			// that attempt, including valueOf rejecting an unknown name, sends the pair to the run
			// options instead.
			jsonRequestMapper.getRunOptions(inputs)
							 .forEach((c, v) -> {
								 try {
									 MetadataTokenKey token = MetadataTokenKey.valueOf(c);
									 ctx.addReplacementToken(token.getReplacementToken(true), v != null ? v.toString() : null);
								 }
								 catch(Exception ex) {
									 // Not a token... add to run options...
									 ctx.addRunOption(c, v);
								 }
							 });

		// This must run after initializeCtx, because the endpoint ids are found through
		// ctx.getDataSources(); the result is a map keyed by endpoint id.
		ctx.setResolvedEndpoints(new FlexDeployEndpointResolver(mTransaction).resolveFromDataSources(ctx.getDataSources()));

		return ctx;
	}

	/**
	 * Fills the fields common to both context kinds, with the license and debug flag taken from
	 * the LicenseCache singleton and the full version from CSSVersion.
	 */
	private void initializeCtx(ExecutionContext pContext, RequestDBRow pRequestRow, PluginVersionDBRow pPluginRow, ExecutionDBRow pExecutionRow) throws SQLException {

		LicenseDetails license = LicenseCache.singleton().getLicense();

		pContext.setExecInternalKey(license.getInternalKey());
		// The jaltenix-environment flag follows the license cache's debug setting.
		pContext.setJaltenixEnvironment(LicenseCache.singleton().isDebugAllowed());
		pContext.setRequestId(pRequestRow.getRequestId());
		pContext.setRequestName(pRequestRow.getName());
		pContext.setExecutionId(pExecutionRow.getExecutionId());
		pContext.setRequestedBy(pRequestRow.getCreatedBy());
		pContext.setPluginVersionId(pPluginRow.getPluginVersionId());
		pContext.setCssVersion(CSSVersion.singleton().getFullVersion());
		pContext.setPluginVersion(pPluginRow.getPluginVersion());
		// Data sources are set last, and the migration path depends on them being present on the
		// context when it resolves endpoints.
		pContext.setDataSources(toDataSources(pRequestRow));
	}

	/**
	 * CSSRunTypeEnum.valueOf throws IllegalArgumentException when the stored run type is not an
	 * exact constant name, so a bad value stops the build here.
	 */
	private PluginProcessInput toReportProcessInput(RequestDBRow pRequestRow,ExecutionDBRow pExecutionRow) throws SQLException  {

		String method = "toReportProcessInput";

		LOG.logFinerEntering(method, pRequestRow, pExecutionRow);

		PluginProcessInput input = new PluginProcessInput();

		input.setRunType(CSSRunTypeEnum.valueOf(pRequestRow.getRunType()));

		RequestInputJSONMapper jsonRequestMapper = new RequestInputJSONMapper();
		List<RequestInputDBRow> inputs = pRequestRow.getRequestInputDBRows();
		
		input.setSteps(jsonRequestMapper.getRunSteps(inputs));
		input.setRunOptions(jsonRequestMapper.getRunOptions(inputs));
		input.setEntities(jsonRequestMapper.getRunEntities(inputs));

		LOG.logFinerExiting(method, input);

		return input;
	}

	/**
	 * Converts each request data source row in the order the request returns them, copying the
	 * row's sort number onto the result.
	 */
	private List<PluginDataSourceInput> toDataSources(RequestDBRow pRequestRow) throws SQLException {

		String method = "toDataSources";

		LOG.logFinerEntering(method, pRequestRow);

		List<PluginDataSourceInput> sources = new ArrayList<>();

		for(RequestDataSourceDBRow dsRow : pRequestRow.getRequestDataSourceDBRows()) {

			// The converter is chosen by the row's source type, and the conversion may read
			// further rows through the shared transaction.
			PluginDataSourceInput ps = PluginDataSourceFactory.get(dsRow.getSourceType()).toPluginDataSourceInput(mTransaction, dsRow);
			ps.setSortNumber(dsRow.getSortNumber());

			sources.add(ps);
		}

		LOG.logFinerExiting(method, sources);

		return sources;
	}
}
