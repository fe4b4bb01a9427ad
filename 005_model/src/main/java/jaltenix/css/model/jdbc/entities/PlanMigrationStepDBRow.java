/*
 * Stores one migration record under a plan step. The row holds its record data and properties as
 * JSON text. Before insert it walks from the plan step to its plan, and from the plan's
 * application type to the plugin metadata, to reject module steps without migration metadata. The
 * data-object methods parse and rebuild the two JSON columns.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.PlanMigrationStepGenDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepRecordData;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONObject;

/**
 * This is a concrete class extending a corresponding generated class
 */
public class PlanMigrationStepDBRow extends PlanMigrationStepGenDBRow {

	private static final long serialVersionUID = 6498111964832430594L;

	@Override
	protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
		super._initializeCalledFromCreate(pTxn);
		// set the ID
		this.setPlanMigrationStepId(_nextSequenceNumber("CONFIGURATION_SEQ"));
	}

	/**
	 * Additional business logic related validations
	 */
	@Override
	public void _beforeInsert(FlexTransaction pTxn) throws SQLException {
		// Runs on insert only. It reads the plan step and its plan with
		// selectByPrimaryKeyForUpdate, and the plan's application type selects the plugin whose
		// module step, keyed by module code and step code, must report migration metadata.
		// Otherwise CSSML-32803 names that step.
		super._beforeInsert(pTxn);
		// No support for HAS_MIGRATION_META = N
		PlanStepDBRow planStepRow = PlanStepDBRow.getTableDef().selectByPrimaryKeyForUpdate(pTxn, this.getPlanStepId());
		CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(pTxn, planStepRow.getPlanId());

		ModuleStep moduleStep = PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(planRow.getApplicationType())).getMetadata().getModuleStep(planStepRow.getModuleCode(), planStepRow.getStepCode());
		if (!moduleStep.getHasMigrationMetadata()) {
			throw new FlexValidationException("CSSML-32803", new Object[]{moduleStep.getName()});
		}
	}

	/**
	 * Convert the effective database columns into public data object.
	 */
	@Override
	public PlanMigrationStepDataObject toDataObject() {

		PlanMigrationStepDataObject dobj = new PlanMigrationStepDataObject();
		dobj.setPlanMigrationStepId(this.getPlanMigrationStepId());
		// The data column is parsed into a map of PlanMigrationStepRecordData values, and the
		// properties column into a map of Serializable values.
		dobj.setData(getJSONAsMap(this.getData(), PlanMigrationStepRecordData.class));
		dobj.setPlanMigrationId(this.getPlanMigrationId());
		dobj.setPlanStepId(this.getPlanStepId());
		dobj.setSequenceNum(this.getSequenceNum());
		dobj.setEntity(this.getEntity());
		dobj.setProperties(getJSONAsMap(this.getProperties(), Serializable.class));
		dobj.setCreatedOn(this.getCreatedOn());
		dobj.setCreatedBy(this.getCreatedBy());
		dobj.setUpdatedOn(this.getUpdatedOn());
		dobj.setUpdatedBy(this.getUpdatedBy());
		dobj.setVersionNumber(this.getVersionNumber());
		return dobj;
	}

	/**
	 * Populate the row from the provided data object.
	 */
	@Override
	public void fromDataObject(PlanMigrationStepDataObject dobj) {

		// The data and properties columns are replaced only when the object supplies them,
		// serialized as org.json objects built from the maps. The plan step, sequence and entity
		// are always overwritten.
		if (dobj.getData() != null)
			this.setData(new JSONObject(dobj.getData()).toString());

		// The following attributes must only be set at creation.
		if (this.isNew()) {
			// The parent migration id is fixed at creation. Later calls leave it unchanged even
			// when the object holds another value.
			this.setPlanMigrationId(dobj.getPlanMigrationId());
		}

		this.setPlanStepId(dobj.getPlanStepId());
		this.setSequenceNum(dobj.getSequenceNum());
		this.setEntity(dobj.getEntity());

		if (dobj.getProperties() != null)
			this.setProperties(new JSONObject(dobj.getProperties()).toString());

		if (dobj.getVersionNumber() != null)
			this.setVersionNumber(dobj.getVersionNumber());
	}
}
