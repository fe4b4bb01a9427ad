/*
 * Stores one configuration property of an environment. A plain value is kept as text in the small
 * and large value columns, while an encrypted value is kept only as a credential id. Each read,
 * write and validation looks up the property definition by property code, in the metadata of the
 * plugin chosen by the owning environment's application type. The definition decides how values
 * are converted, whether a credential is kept and which checks run. Every DML registers commit
 * trackers that clear the environment caches, and the data-object methods map rows to and from the
 * public object.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.credential.cache.CredentialCache;
import jaltenix.core.credential.integration.credstore.Credential;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.services.secret.CredentialTypeEnum;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.migration.playwright.BrowserLoginScriptEvaluator;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.tracker.CSSEnvironmentCacheClearTracker;
import jaltenix.css.model.jdbc.entities.tracker.EnvironmentHealthCacheClearTracker;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentPropertyGenDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a concrete class extending a corresponding generated class
 */
public class EnvironmentPropertyDBRow extends EnvironmentPropertyGenDBRow {
	private static final String CLZ_NAM = EnvironmentPropertyDBRow.class.getName();
	/**
	 * Used only for entry and exit tracing in the validator setup.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	private static final long serialVersionUID = -2249178012611309846L;

	/**
	 * Keeps the inherited validators and adds two checks: the property code may hold only code
	 * characters, and the active flag must be a Y/N value.
	 */
	@Override
	protected void _defineAdditionalValidators(List<FlexRowValidator<EnvironmentPropertyDBRow>> pAllValidators) {
		String methodName = "_defineAdditionalValidators";
		LOG.logFinerEntering(methodName);

		super._defineAdditionalValidators(pAllValidators);
		pAllValidators.add(_allowedCharValidator(PROPERTYCODE_INDEX, FlexDBRow.AllowedCharValidations.CODE));
		pAllValidators.add(_yesNoValidator(ISACTIVE_INDEX));

		LOG.logFinerExiting(methodName);
	}


	/**
	 * Runs for every DML type. The two trackers go to the transaction as commit trackers, and the
	 * health tracker captures this row's environment id at the moment of the DML.
	 */
	@Override
	public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
		super._beforeDML(pDMLType, pTxn);
		pTxn.addCommitTracker(new CSSEnvironmentCacheClearTracker());
		pTxn.addCommitTracker(new EnvironmentHealthCacheClearTracker(getEnvironmentId()));
	}

	/**
	 * Perform meta validate operations.
	 */
	@Override
	public void _customValidate(FlexTransaction pTxn) throws SQLException {

		// The order matters: validatePropertyCode must run first, because the later checks
		// dereference the definition without a null check. An unknown code therefore fails with
		// CSSML-00100 before anything else.
		super._customValidate(pTxn);

		EnvironmentDBRow environmentRow = getEnvironmentDBRow(pTxn);
		CSSPropertyDefinition propertyDefinition = getPropertyDefinition();

		validatePropertyCode(environmentRow, propertyDefinition);
		validateRequiredPropertyValue(environmentRow, propertyDefinition);
		validateEncryptedPropertyCredential(propertyDefinition);
		validateBrowserLoginScript(environmentRow);
	}

	/**
	 * Applies only to the BROWSER_LOGIN_SCRIPT property. Encrypted definitions read back as null
	 * here, so they are skipped as empty.
	 */
	private void validateBrowserLoginScript(EnvironmentDBRow pEnvironmentRow) throws SQLException {
		if (!"BROWSER_LOGIN_SCRIPT".equals(getPropertyCode())) {
			return;
		}
		Serializable pVal = getPropertyValue();
		String script = pVal != null ? pVal.toString() : null;
		if (FlexCommonUtils.isEmpty(script)) {
			return;
		}
		// only validate when the script is new or has changed
		if (!this.isNew() && !isAttributeUpdated(PROPERTYVALUESMALL_INDEX) && !isAttributeUpdated(PROPERTYVALUELARGE_INDEX)) {
			return;
		}
		try {
			BrowserLoginScriptEvaluator.validate(script);
		} catch (MigrationBrowserException e) {
			// The evaluator's error text is passed on as a validation message, and the
			// environment's name is used when present, otherwise its code.
			throw new FlexValidationException("CSSML-00003", new Object[]{pEnvironmentRow.getName() != null ? pEnvironmentRow.getName() : pEnvironmentRow.getCode(), e.getMessage()});
		}
	}

	/**
	 * A null definition means the plugin metadata has no environment property with this code for
	 * the environment's application type.
	 */
	private void validatePropertyCode(EnvironmentDBRow environmentRow, CSSPropertyDefinition propertyDefinition) {
		if (propertyDefinition == null) {
			throw new FlexValidationException("CSSML-00100", new Object[]{"Environment", getPropertyCode(), environmentRow.getApplicationType()});
		}
	}

	/**
	 * Required plain values need text in either value column, and required encrypted values need a
	 * credential id. For example, a required encrypted property with a null credential id fails
	 * with CSSML-00102.
	 */
	private void validateRequiredPropertyValue(EnvironmentDBRow environmentRow, CSSPropertyDefinition propertyDefinition) {
		boolean missingRequiredNonEncrypted = false;
		boolean missingRequiredEncrypted = false;

		if (!propertyDefinition.isRequired()) {
			return;
		}

		// if required and non-encrypted check if value is available
		if (!propertyDefinition.isEncrypted() && FlexCommonUtils.isEmpty(getPropertyValueSmall()) && FlexCommonUtils.isEmpty(getPropertyValueLarge())) {
			missingRequiredNonEncrypted = true;
		}

		// if required and encrypted check if value is available
		if (propertyDefinition.isEncrypted() && getCredentialId() == null) {
			missingRequiredEncrypted = true;
		}

		if (missingRequiredNonEncrypted || missingRequiredEncrypted) {
			throw new FlexValidationException("CSSML-00102", new Object[]{"Environment", getPropertyCode(), environmentRow.getApplicationType()});
		}
	}

	/**
	 * Runs only when the definition is encrypted, a credential is assigned and the definition
	 * lists credential types. For example, if the definition allows two types and the cached
	 * credential has a third, CSSML-00051 reports that type, the definition code and the allowed
	 * list.
	 */
	private void validateEncryptedPropertyCredential(CSSPropertyDefinition propertyDefinition) throws SQLException {
		// check if credential type is assigned
		if (propertyDefinition.isEncrypted() && getCredentialId() != null && FlexCommonUtils.isNotEmpty(propertyDefinition.getCredentialType())) {
			// check if the credential assigned is valid for the given property definition
			Credential cachedCredential = CredentialCache.singleton().getCredential(getCredentialId());
			List<CredentialTypeEnum> validCredentialTypes = getValidCredentialTypesForDefinition();
			if (!validCredentialTypes.contains(cachedCredential.getCredentialType())) {
				throw new FlexValidationException("CSSML-00051", new Object[]{cachedCredential.getCredentialType(), propertyDefinition.getCode(), validCredentialTypes});
			}
		}
	}

	/**
	 * This returns the list of valid Credential Types from a property definition.
	 * 
	 * @return list of valid Credential Types
	 * @throws SQLException
	 */
	private List<CredentialTypeEnum> getValidCredentialTypesForDefinition() throws SQLException {
		// Looks the definition up again through the current transaction rather than reusing the
		// caller's. Each listed name goes through CredentialTypeEnum.valueOf, so a name that is
		// not an enum constant throws IllegalArgumentException, and a definition without types
		// gives an empty list.
		CSSPropertyDefinition propertyDefinition = getPropertyDefinition();
		List<CredentialTypeEnum> validTypes = new ArrayList<>();

		if (FlexCommonUtils.isNotEmpty(propertyDefinition.getCredentialType())) {
			propertyDefinition.getCredentialType().forEach(type -> {
				validTypes.add(CredentialTypeEnum.valueOf(type));
			});
		}

		return validTypes;
	}

	/**
	 * New rows take their id from CONFIGURATION_SEQ and start active.
	 */
	@Override
	protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
		super._initializeCalledFromCreate(pTxn);
		// set the ID
		setEnvironmentPropertyId(_nextSequenceNumber("CONFIGURATION_SEQ"));
		setIsActive("Y");
	}

	/**
	 * Convert the effective database columns into public data object.
	 */
	@Override
	public EnvironmentPropertyDataObject toDataObject() throws SQLException {

		EnvironmentPropertyDataObject dobj = new EnvironmentPropertyDataObject();
		dobj.setEnvironmentPropertyId(this.getEnvironmentPropertyId());
		dobj.setCredentialId(this.getCredentialId());
		dobj.setEnvironmentId(this.getEnvironmentId());
		dobj.setIsActive(toBoolean(this.getIsActive()));
		dobj.setPropertyCode(this.getPropertyCode());
		// Null for encrypted definitions, where the object carries only the credential id.
		dobj.setPropertyValue(this.getPropertyValue());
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
	public void fromDataObject(EnvironmentPropertyDataObject dobj) throws SQLException {
		// The following attributes must only be set at creation.
		if (this.isNew()) {
			// The environment and the property code must be set before the credential and value
			// setters. Those setters find the definition through the environment's application
			// type and this code.
			this.setEnvironmentId(dobj.getEnvironmentId());
		}

		this.setIsActive(FlexDataAccessUtils.booleanToYesNoString(dobj.getIsActive()));
		this.setPropertyCode(dobj.getPropertyCode());
		// For a plain definition, this clears the credential regardless of the id passed in.
		// setPropertyValue then writes the text.
		this.setCredentialIdInternal(dobj.getCredentialId());
		this.setPropertyValue(dobj.getPropertyValue());

		// A null version number keeps the row's current version.
		if (dobj.getVersionNumber() != null) {
			this.setVersionNumber(dobj.getVersionNumber());
		}

	}

	@Override
	public void setEnvironmentId(Long pEnvironmentId) {
		// A changed id, including the first assignment on a new row, loads the environment row for
		// the incoming id and marks it invalid. A SQLException is rethrown unchecked, because the
		// setter cannot throw it.
		if (FlexCommonUtils.areNotEqual(pEnvironmentId, getEnvironmentId())) {
			// This is an update to the environment id. Make sure to invalidate the referenced Env
			try {
				EnvironmentDBRow environment = EnvironmentDBRow.getTableDef().selectByPrimaryKey(FlexTransaction.getCurrent(), pEnvironmentId);
				if (environment != null) {
					environment.setValid(false);
				}

			} catch (SQLException e) {
				throw new FlexFrameworkException(e);
			}

		}
		super.setEnvironmentId(pEnvironmentId);
	}

	/**
	 * Only non-null fields are applied, so a patch cannot clear a field, and the environment id is
	 * never changed here.
	 */
	@Override
	public void fromDataObjectPatch(EnvironmentPropertyDataObject dobj) throws SQLException {

		if (dobj.getIsActive() != null)
			this.setIsActive(FlexDataAccessUtils.booleanToYesNoString(dobj.getIsActive()));

		if (dobj.getPropertyCode() != null)
			this.setPropertyCode(dobj.getPropertyCode());

		if (dobj.getCredentialId() != null)
			this.setCredentialIdInternal(dobj.getCredentialId());

		if (dobj.getPropertyValue() != null)
			this.setPropertyValue(dobj.getPropertyValue());

		if (dobj.getVersionNumber() != null)
			this.setVersionNumber(dobj.getVersionNumber());
	}

	/**
	 * Each call reads the environment row again with selectByPrimaryKeyForUpdate. The result is
	 * null for a code the metadata does not define, and callers must check for that.
	 */
	public CSSPropertyDefinition getPropertyDefinition() throws SQLException {
		EnvironmentDBRow environment = getEnvironmentDBRow(FlexTransaction.getCurrent());
		return PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(environment.getApplicationType())).getMetadata().getEnvironmentPropertyDefinitionByCode(getPropertyCode());
	}

	private EnvironmentDBRow getEnvironmentDBRow(FlexTransaction pTxn) throws SQLException {
		// Reads the owning environment with selectByPrimaryKeyForUpdate in the given transaction.
		return EnvironmentDBRow.getTableDef().selectByPrimaryKeyForUpdate(pTxn, getEnvironmentId());
	}

	public Serializable getPropertyValue() throws SQLException {
		Serializable propertyValue = null;
		// Combines the small and large columns into one stored string through the superclass
		// getters.
		final String storedPropertyValue = getLargeTextValue(
				() -> {
					return super.getPropertyValueSmall();
				},
				() -> {
					return super.getPropertyValueLarge();
				}
		);

		// encrypted values are held as credentials, not as property text; an unknown code is refused
		validatePropertyCode(getEnvironmentDBRow(FlexTransaction.getCurrent()), getPropertyDefinition());
		if (!getPropertyDefinition().isEncrypted()) {
			CSSPropertyDefinition definition = getPropertyDefinition();
			final boolean multiSelectType = definition.isMultiselect();
			// Parses the stored text according to the definition's data type, treating it as
			// several selections when the definition is multiselect.
			propertyValue = fromStringToSerializable(definition.getDataType(), multiSelectType, storedPropertyValue);
		}
		return propertyValue;
	}

	/**
	 * Validates the code first, so an unknown code fails with CSSML-00100 before any column
	 * changes. An encrypted property keeps the credential and blanks both text columns.
	 */
	private void setCredentialIdInternal(Long pCredentialId) throws SQLException {
		CSSPropertyDefinition definition = getPropertyDefinition();
		validatePropertyCode(getEnvironmentDBRow(FlexTransaction.getCurrent()), definition);
		if (definition.isEncrypted()) {
			super.setCredentialId(pCredentialId);
			setLargeTextValue(null, (value) -> {
				super.setPropertyValueSmall(value);
			},
					(value) -> {
						super.setPropertyValueLarge(value);
					}
			);
		} else {
			super.setCredentialId(null);
		}
	}

	private void setPropertyValue(Serializable pPropertyValue) throws SQLException {
		CSSPropertyDefinition definition = getPropertyDefinition();
		final boolean multiSelectType = definition.isMultiselect();
		// Only non-null plain values are converted, and any conversion failure becomes CSSML-00103
		// naming the definition code.
		if (pPropertyValue != null && !definition.isEncrypted()) {
			try {
				pPropertyValue = convertAndValidateAsPerDataType(definition.getDataType(), multiSelectType, pPropertyValue);
			} catch (Exception e) {
				throw new FlexValidationException("CSSML-00103", new Object[]{"Environment", definition.getCode()});
			}
		}
		String strValue = fromSerializableToString(definition.getDataType(), multiSelectType, pPropertyValue);

		// Encrypted values are never written as text: both columns are blanked and the credential
		// id is left as it is. Plain values write the text and clear the credential.
		if (definition.isEncrypted()) {
			setLargeTextValue(null, (value) -> {
				super.setPropertyValueSmall(value);
			},
					(value) -> {
						super.setPropertyValueLarge(value);
					}
			);
		} else {
			setLargeTextValue(strValue, (value) -> {
				super.setPropertyValueSmall(value);
			},
					(value) -> {
						super.setPropertyValueLarge(value);
					}
			);
			super.setCredentialId(null);
		}
	}
}
