/*
 * Resolvers for run settings: lookup by id or by user, a paged query over the run settings table,
 * and create, patch, update and delete, each through a new RunSettingsAPI per call. Patch and
 * update take the id as a separate argument and write it into the input before delegating.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.RunSettingsAPI;
import jaltenix.css.model.jdbc.generated.entities.RunSettingsTableDef;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.util.List;

public class RunSettingsGraph {
	
	@GQLQuery(name = "runSettingById")
	public static RunSettingsDataObject getRunSettingById(Long pRunSettingId) {
		return new RunSettingsAPI().getById(pRunSettingId);
	}
	
	@GQLQuery(name = "runSettingsByUserId", description = "Returns a list of run settings for a specified user")
	public static List<RunSettingsDataObject> getRunSettingsByUserId(Long pUserId) {
		return new RunSettingsAPI().getRunSettingsByUserId(pUserId);
	}
	
	@GQLPagedQuery(name = "runSettings", jdbcDef = RunSettingsTableDef.class)
	public static PaginatedResponse<RunSettingsDataObject> getRunSettings(FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageData) {
		return new RunSettingsAPI().getDataObjectsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	@GQLMutation(name="createRunSettings")
	public static RunSettingsDataObject create(RunSettingsDataObject input) {
		return new RunSettingsAPI().create(input);
	}
	
	/**
	 * The id argument overwrites any id in the input body, so the argument decides which record
	 * changes. The input object itself is modified, and a null input fails with a
	 * NullPointerException.
	 */
	@GQLMutation(name="patchRunSettings")
	public static RunSettingsDataObject patch(Long id, RunSettingsDataObject input) {
		input.setRunSettingsId(id);
		return new RunSettingsAPI().patch(input);
	}
	
	/**
	 * Handles the id the same way as patch, but delegates to RunSettingsAPI.update.
	 */
	@GQLMutation(name="updateRunSettings")
	public static RunSettingsDataObject update(Long id, RunSettingsDataObject input) {
		input.setRunSettingsId(id);
		return new RunSettingsAPI().update(input);
	}
	
	@GQLMutation(name="deleteRunSettings")
	public static RunSettingsDataObject delete(Long id) {
		return new RunSettingsAPI().delete(id);
	}
}
