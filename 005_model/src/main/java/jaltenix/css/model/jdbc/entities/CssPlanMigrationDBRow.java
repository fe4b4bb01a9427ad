package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDeleteStatement;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationGenDBRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//This is the CssPlanMigrationDBRow class which contains any customizations to our generated CssPlanMigrationGenDBRow class
public class CssPlanMigrationDBRow extends CssPlanMigrationGenDBRow {

	private static final long serialVersionUID = 3655220915813339273L;

	private List<PlanMigrationStepDBRow> mStepRows = null;

	@Override
	protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
		super._initializeCalledFromCreate(pTxn);
		// New rows start with an empty step list, so the lazy getter never queries steps for an
		// unsaved row. The error policy defaults to NONE.
		setPlanMigrationId(_nextSequenceNumber("CONFIGURATION_SEQ"));
		setMigrationStepDBRows(new ArrayList<>());
		setErrorPolicy(MigrationStepErrorPolicy.NONE.name());
	}

	// Custom data object methods ----
	@Override
	public CssPlanMigrationDataObject toDataObject() {
		CssPlanMigrationDataObject dobj = new CssPlanMigrationDataObject();

		dobj.setPlanMigrationId(getPlanMigrationId());
		dobj.setDescription(getDescription());
		dobj.setName(getName());
		dobj.setPlanId(getPlanId());
		if (FlexCommonUtils.isNotEmpty(getErrorPolicy())) {
			// The stored text must be an enum constant name, or valueOf throws
			// IllegalArgumentException. Null or empty leaves the policy unset.
			dobj.setErrorPolicy(MigrationStepErrorPolicy.valueOf(getErrorPolicy()));
		}
		dobj.setProperties(getJSONAsMap(getProperties(), Serializable.class));

		dobj.setCreatedOn(getCreatedOn());
		dobj.setCreatedBy(getCreatedBy());
		dobj.setUpdatedOn(getUpdatedOn());
		dobj.setUpdatedBy(getUpdatedBy());
		dobj.setVersionNumber(getVersionNumber());

		return dobj;
	}

	@Override
	public void fromDataObject(CssPlanMigrationDataObject dobj) {
		// Name and description are always overwritten, even with null. Error policy, properties
		// and version number change only when the data object supplies them.
		setDescription(dobj.getDescription());
		setName(dobj.getName());
		if (dobj.getErrorPolicy() != null) {
			setErrorPolicy(dobj.getErrorPolicy().name());
		}
		if (dobj.getProperties() != null) {
			setProperties(new JSONObject(dobj.getProperties()).toString());
		}

		// Some fields should never be changed, only set when the row is first saved
		if (this.isNew()) {
			setPlanId(dobj.getPlanId());
		}

		if (dobj.getVersionNumber() != null) {
			setVersionNumber(dobj.getVersionNumber());
		}
	}

	@Override
	public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
		super._beforeDelete(pTxn);

		// Step rows are removed by plan migration id in the before-delete hook, so none are left
		// pointing at the deleted plan migration.
		cascadeDelete(pTxn);
	}

	private void cascadeDelete(FlexTransaction pTxn) throws SQLException {
		// Delete all step rows out of the database
		FlexDeleteStatement<PlanMigrationStepDBRow> delete = new FlexDeleteStatement<>(pTxn, PlanMigrationStepDBRow.getTableDef());
		delete = delete.andWhere(PlanMigrationStepDBRow.PLANMIGRATIONID_NAME, getPlanMigrationId());
		delete.execute();

		// Empty the cached list of detail rows
		setMigrationStepDBRows(new ArrayList<>());
	}

	public FlexRowJoinDef<CssPlanMigrationDBRow, PlanMigrationStepDBRow> getPlanStepJoinDef() {
		return new FlexRowJoinDef<CssPlanMigrationDBRow, PlanMigrationStepDBRow>("MigrationStepDBRows").parent(getDef(), PLANMIGRATIONID_INDEX)
				.child(PlanMigrationStepDBRow.getTableDef(), PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX);
	}

	// Detail Row Accessors --

	public void setMigrationStepDBRows(List<PlanMigrationStepDBRow> pRows) {
		// Passing null makes the next getMigrationStepDBRows call reload from the database.
		mStepRows = pRows;
	}

	/**
	 * Child step rows, loaded from the database on first access if not yet set.
	 * 
	 * @throws SQLException if reading the child rows fails
	 */
	public List<PlanMigrationStepDBRow> getMigrationStepDBRows() throws SQLException {
		// Not yet loaded, so retrieve from the database
		if (mStepRows == null) {
			// Master detail pattern where detail is associated with detail row(s)
			ReadJoinedDBRows<CssPlanMigrationDBRow, PlanMigrationStepDBRow> util = new ReadJoinedDBRows<>(FlexTransaction.getCurrent(), this,
					getPlanStepJoinDef());
			util.readChildRows();
		}
		return mStepRows;
	}
}
