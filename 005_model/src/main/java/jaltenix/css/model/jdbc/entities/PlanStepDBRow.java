/*
 * Stores one step of a plan, identified by module code and step code, with its filters and record
 * data kept as JSON text. A new row gets an id and sequence number 1. Converting to a data object
 * adds a migration-metadata flag read from the plugin chosen by the plan's application type.
 * Deleting the row registers a commit tracker and deletes its migration step rows in the same
 * transaction.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDeleteStatement;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.tracker.PlanStepDeleteTracker;
import jaltenix.css.model.jdbc.generated.entities.PlanStepGenDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordData;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a concrete class extending a corresponding generated class
 */
public class PlanStepDBRow extends PlanStepGenDBRow {

	private static final long serialVersionUID = 4164097987207669156L;

	@Override
	protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
		super._initializeCalledFromCreate(pTxn);
		// set the ID
		this.setPlanStepId(_nextSequenceNumber("CONFIGURATION_SEQ"));
		// This is only a starting value, because fromDataObject overwrites the sequence with the
		// object's value.
		this.setSequenceNum(1);
	}

	/**
	 * Convert the effective database columns into public data object.
	 */
	@Override
	public PlanStepDataObject toDataObject() {

		PlanStepDataObject dobj = new PlanStepDataObject();
		dobj.setPlanStepId(this.getPlanStepId());
		dobj.setLastLoadedBy(this.getLastLoadedBy());
		dobj.setLastLoadedOn(this.getLastLoadedOn());
		dobj.setModuleCode(this.getModuleCode());
		dobj.setFilters(getJSONAsList(this.getFilters(), StepFieldFilterValue.class));
		dobj.setRecordData(getJSONAsMap(this.getRecordData(), PlanStepRecordData.class));
		dobj.setPlanId(this.getPlanId());
		dobj.setStepCode(this.getStepCode());
		dobj.setSequenceNum(this.getSequenceNum());

		// If the plan row is missing, the migration-metadata flag is left unset. A SQLException is
		// rethrown unchecked, because this method declares none.
		try {
			CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKey(FlexTransaction.getCurrent(), this.getPlanId());
			if (planRow != null) {
				MetadataCache metadataCache = PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(planRow.getApplicationType())).getMetadata();
				dobj.setHasMigrationMetadata(metadataCache.getModuleStep(this.getModuleCode(), this.getStepCode()).getHasMigrationMetadata());
			}
		} catch (SQLException e) {
			throw new FlexFrameworkException(e);
		}

		return dobj;
	}

	/**
	 * Populate the row from the provided data object.
	 */
	@Override
	public void fromDataObject(PlanStepDataObject dobj) {

		// The module code, step code and sequence are overwritten on every call.
		this.setModuleCode(dobj.getModuleCode());

		// The following attributes must only be set at creation.
		if (this.isNew()) {
			this.setPlanId(dobj.getPlanId());
		}

		this.setStepCode(dobj.getStepCode());
		this.setSequenceNum(dobj.getSequenceNum());
		// Unlike the migration step row, filters and record data are always rewritten, as an
		// org.json array and object built from the supplied collections.
		this.setFilters(new JSONArray(dobj.getFilters()).toString());
		this.setRecordData(new JSONObject(dobj.getRecordData()).toString());

		if (dobj.getVersionNumber() != null)
			this.setVersionNumber(dobj.getVersionNumber());
	}

	@Override
	public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
		// The tracker captures the plan id, module code and step code while the row still holds
		// them. The dependent migration rows are then removed.
		super._beforeDelete(pTxn);
		pTxn.addCommitTracker(new PlanStepDeleteTracker(this.getPlanId(), this.getModuleCode(), this.getStepCode()));
		cascadeDelete(pTxn);
	}

	/**
	 * Deletes every migration step row whose plan step id equals this row's id, using the caller's
	 * transaction, so the child rows are removed along with the step.
	 */
	private void cascadeDelete(FlexTransaction pTxn) throws SQLException {
		// Also delete migration metadata for each plan step
		FlexDeleteStatement<PlanMigrationStepDBRow> delete = new FlexDeleteStatement<>(pTxn, PlanMigrationStepDBRow.getTableDef());
		delete = delete.andWhere(PlanMigrationStepDBRow.PLANSTEPID_NAME, getPlanStepId());
		delete.execute();
	}
}
