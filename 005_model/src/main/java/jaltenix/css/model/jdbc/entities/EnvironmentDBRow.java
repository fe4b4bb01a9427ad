/*
 * Persists an environment record and its child property rows through the row framework's lifecycle
 * hooks. Creation assigns a sequence id and defaults, and every DML registers a cache-clear
 * tracker on the transaction. An existing row cannot change its application type. Before commit,
 * each required property for that application type must have a row unless its hide condition is
 * met. Deletion is refused while request data sources or request security rows reference the
 * environment; otherwise child properties and permissions are removed first. Property rows load
 * lazily through a join definition, and conversion methods copy fields to and from an
 * EnvironmentDataObject.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDeleteStatement;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinitionSet;
import jaltenix.css.core.metadata.util.CSSTargetConditionMatcher;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.tracker.CSSEnvironmentCacheClearTracker;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentGenDBRow;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentPropertyGenDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <h2>Description</h2>
 * <p>
 * The Environment entity class.
 * </p>
 */

public class EnvironmentDBRow extends EnvironmentGenDBRow
{
  private static final String CLZ_NAM = EnvironmentDBRow.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  private static final long serialVersionUID = -853867430946411443L;

  // ================================================
  // Data Members
  // ================================================

  private List<EnvironmentPropertyDBRow> mEnvironmentPropertyDBRows = null;

  // ================================================
  // Constructors
  // ================================================

  public EnvironmentDBRow()
  {
    // DO NOT CALL EXTERNALLY!
  }

  // ================================================
  // Transaction Lifecycle Methods
  // ================================================

  @Override
  protected void _initializeCalledFromCreate(FlexTransaction pTxn)
    throws SQLException
  {
    super._initializeCalledFromCreate(pTxn);
    // The new id comes from the shared CONFIGURATION_SEQ sequence; the row starts active and
    // without a security override.
    setEnvironmentId(_nextSequenceNumber("CONFIGURATION_SEQ"));
    setIsActive("Y");
    setSecurityOverridden("N");
    // An empty list, rather than null, marks the children as already loaded, so the getter will
    // not query the database for a row that has not been stored yet.
    setEnvironmentPropertyDBRows(new ArrayList<EnvironmentPropertyDBRow>());
  }

  @Override
  public void _beforeCommit() throws SQLException
  {
    super._beforeCommit();
    // Validate required properties are not missing
    checkMissingRequiredPropertiesForEnvironment();
  }


  @Override
  public void _beforeUpdate(FlexTransaction pTxn) throws SQLException
  {
    super._beforeUpdate(pTxn);
    // Can't change the application type of an existing environment
    if(!isNew() && isAttributeUpdated(EnvironmentGenDBRow.APPLICATIONTYPE_INDEX))
    {
      // CSSML-00001 takes the environment name; new rows are exempt, so the type can be set freely
      // before the first insert.
      throw new FlexValidationException("CSSML-00001", new Object[] {getName()});
    }
  }
  
  @Override
  public void _beforeDML(int pDMLType, FlexTransaction pTxn)
    throws SQLException
  {
    super._beforeDML(pDMLType, pTxn);
    
    // Clear the environment cache
    pTxn.addCommitTracker(new CSSEnvironmentCacheClearTracker());
  }
  
  private void checkMissingRequiredPropertiesForEnvironment() throws SQLException
  {
    List<EnvironmentPropertyDBRow> propertyRows = getEnvironmentPropertyDBRows();
    // Collectors.toMap throws IllegalStateException if two rows share a property code; a null or
    // empty list yields an empty immutable map.
    Map<String, EnvironmentPropertyDBRow> propertyRowsByCode = FlexCommonUtils.isEmpty(propertyRows)
      ? Map.of()
      : propertyRows.stream().collect(Collectors.toMap(EnvironmentPropertyGenDBRow::getPropertyCode, Function.identity()));

    // valueOf throws IllegalArgumentException if the stored application type matches no
    // CSSApplicationTypeEnum constant.
    CSSPropertyDefinitionSet propertyDefinitions =
      PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(getApplicationType()))
                              .getMetadata()
                              .getEnvironmentPropertyDefinitionSet();
    // The current values feed the hide conditions below, so whether a missing property counts as
    // an error can depend on what other properties hold.
    Map<String, String> currentPropertyValues =
      buildCurrentPropertyValueMap(propertyRowsByCode, propertyDefinitions.getPropertyDefinitionMap());

    for(CSSPropertyDefinition definition : propertyDefinitions.toPropertyDefinitionList())
    {
      // A row whose value is null still counts as present. For example, a required code with no
      // row is reported only when isPropertyHidden returns false for the current values.
      if(definition.isRequired()
         && !propertyRowsByCode.containsKey(definition.getCode())
         && !CSSTargetConditionMatcher.isPropertyHidden(definition.getHideWhen(), currentPropertyValues, definition.getCode()))
      {
        // The loop stops at the first missing property, so CSSML-00101 reports one code at a time,
        // with the entity label, the code and the application type.
        throw new FlexValidationException("CSSML-00101",
                                          new Object[] {"Environment", definition.getCode(),
                                                        getApplicationType()});
      }
    }
  }

  /**
   * Maps each property code to its value as a string. Rows with no matching definition are
   * skipped. Encrypted definitions use the credential id instead of the stored value, so
   * credential 42 gives "42". Nulls are kept as null entries.
   */
  private Map<String, String> buildCurrentPropertyValueMap(Map<String, EnvironmentPropertyDBRow> pPropertyRowsByCode,
                                                           Map<String, CSSPropertyDefinition> pPropertyDefinitionsByCode)
    throws SQLException
  {
    Map<String, String> currentPropertyValues = new HashMap<String, String>();
    for(Map.Entry<String, EnvironmentPropertyDBRow> entry : pPropertyRowsByCode.entrySet())
    {
      String propertyCode = entry.getKey();
      EnvironmentPropertyDBRow propertyRow = entry.getValue();
      CSSPropertyDefinition definition = pPropertyDefinitionsByCode.get(propertyCode);
      if(definition == null)
      {
        continue;
      }
      if(definition.isEncrypted())
      {
        currentPropertyValues.put(propertyCode, propertyRow.getCredentialId() != null
                                                ? propertyRow.getCredentialId().toString()
                                                : null);
      }
      else
      {
        Serializable propertyValue = propertyRow.getPropertyValue();
        currentPropertyValues.put(propertyCode, propertyValue != null
                                                ? propertyValue.toString()
                                                : null);
      }
    }
    return currentPropertyValues;
  }

  @Override
  public void _beforeDelete(FlexTransaction pTxn) throws SQLException
  {
    super._beforeDelete(pTxn);
    // Both reference checks run before cascadeDelete, so a referenced environment fails before any
    // child delete statement is executed in the transaction.
    validateEnvironmentIsNotUsedInRequestSource(pTxn);
    validateEnvironmentIsNotUsedInRequestSecurity(pTxn);
    cascadeDelete(pTxn);
  }

  private void validateEnvironmentIsNotUsedInRequestSource(FlexTransaction pTxn) throws SQLException
  {
    final String methodName = "validateEnvironmentIsNotUsedInRequestSource";
    LOG.logFinerEntering(methodName);
    FlexDBQueryCriteria criteria = RequestDataSourceDBRow.getTableDef().createQueryCriteria();
    // An environment counts as a source only when the source id matches and the source type is
    // ENVIRONMENT, since ids of other source types may share numbers.
    criteria.andEqual(RequestDataSourceDBRow.SOURCEID_INDEX, getEnvironmentId());
    criteria.andEqual(RequestDataSourceDBRow.SOURCETYPE_INDEX, PluginDataSourceTypeEnum.ENVIRONMENT.name());
    RequestDataSourceDBRow r =
      RequestDataSourceDBRow.getTableDef().selectOne(pTxn, criteria);

    if(r != null)
    {
      // selectOne is used only as an existence test; one matching row is enough to refuse deletion
      // with CSSML-00002.
      throw new FlexValidationException("CSSML-00002", new Object[] {getName()});
    }
    LOG.logFinerExiting(methodName);
  }
  
  private void validateEnvironmentIsNotUsedInRequestSecurity(FlexTransaction pTxn) throws SQLException
  {
    final String methodName = "validateEnvironmentIsNotUsedInRequestSecurity";
    LOG.logFinerEntering(methodName);
    FlexDBQueryCriteria criteria = RequestSecurityDBRow.getTableDef().createQueryCriteria();
    criteria.andEqual(RequestSecurityDBRow.OBJECTID_INDEX, getEnvironmentId());
    criteria.andEqual(RequestSecurityDBRow.OBJECTTYPE_INDEX, CSSSecurityObjectType.ENVIRONMENT.name());
    RequestSecurityDBRow r =
        RequestSecurityDBRow.getTableDef().selectOne(pTxn, criteria);

      if(r != null)
      {
        // Same message code as the data-source check, so the caller cannot tell from the code
        // which reference blocked the delete.
        throw new FlexValidationException("CSSML-00002", new Object[] {getName()});
      }
    LOG.logFinerExiting(methodName);
  }
  
  private void cascadeDelete(FlexTransaction pTxn) throws SQLException
  {
    // Environment Properties
    FlexDeleteStatement<EnvironmentPropertyDBRow> delete =
      new FlexDeleteStatement<EnvironmentPropertyDBRow>(pTxn, EnvironmentPropertyDBRow.getTableDef());
    // andWhere returns the statement to use, which is why the result is reassigned.
    delete = delete.andWhere(EnvironmentPropertyDBRow.ENVIRONMENTID_NAME, getEnvironmentId());
    delete.execute();
    // Resetting the cache to an empty list keeps later calls to the getter from reloading the rows
    // just deleted.
    setEnvironmentPropertyDBRows(new ArrayList<EnvironmentPropertyDBRow>());
    // Permission rows keyed by object type ENVIRONMENT and this id are removed in the same
    // transaction.
    deletePermissionsForObjectType(pTxn, CSSSecurityObjectType.ENVIRONMENT, getEnvironmentId());
  }

  // ================================================
  // Child Row Join Def Methods
  // ================================================

  public FlexRowJoinDef<EnvironmentDBRow, EnvironmentPropertyDBRow> getEnvironmentPropertyJoinDef()
  {
    // The join is named "EnvironmentPropertyDBRows" and links this table's ENVIRONMENTID to the
    // property table's ENVIRONMENTID. A new definition is built on each call.
    return new FlexRowJoinDef<EnvironmentDBRow, EnvironmentPropertyDBRow>("EnvironmentPropertyDBRows").parent(getDef(), ENVIRONMENTID_INDEX)
                                                                                           .child(EnvironmentPropertyDBRow.getTableDef(),
                                                                                                  EnvironmentPropertyDBRow.ENVIRONMENTID_INDEX);
  }

  // ================================================
  // Child Row Methods
  // ================================================

  public void setEnvironmentPropertyDBRows(List<EnvironmentPropertyDBRow> pEnvironmentPropertyDBRows)
  {
    // Passing null makes the next getter call read the children from the database again.
    mEnvironmentPropertyDBRows = pEnvironmentPropertyDBRows;
  }

  public List<EnvironmentPropertyDBRow> getEnvironmentPropertyDBRows()
    throws SQLException
  {
    // Null means not yet loaded. The read uses the current thread transaction, not one passed in,
    // and the method returns whatever the field holds after readChildRows.
    if(mEnvironmentPropertyDBRows == null)
    {
      ReadJoinedDBRows<EnvironmentDBRow, EnvironmentPropertyDBRow> util =
          new ReadJoinedDBRows<EnvironmentDBRow, EnvironmentPropertyDBRow>(FlexTransaction.getCurrent(), this,
                                                                           getEnvironmentPropertyJoinDef());
      util.readChildRows();
    }
    return mEnvironmentPropertyDBRows;
  }

  // ================================================
  // Fields code, name validator
  // ================================================

  @Override
  protected void _defineAdditionalValidators(List<FlexRowValidator<EnvironmentDBRow>> pAllValidators)
  {
    final String methodName = "_defineAdditionalValidators";
    LOG.logFinerEntering(methodName);
    super._defineAdditionalValidators(pAllValidators);
    // Code and name are limited to their allowed character sets, and isActive must be a yes/no
    // value; these add to the validators from the superclass.
    pAllValidators.add(_allowedCharValidator(CODE_INDEX, FlexDBRow.AllowedCharValidations.CODE));
    pAllValidators.add(_allowedCharValidator(NAME_INDEX, FlexDBRow.AllowedCharValidations.NAME));
    pAllValidators.add(_yesNoValidator(ISACTIVE_INDEX));
    LOG.logFinerExiting(methodName);
  }

  // ================================================
  // Methods for data object conversion
  // ================================================

  @Override
  public EnvironmentDataObject toDataObject()
  {
    EnvironmentDataObject dobj = new EnvironmentDataObject();

    dobj.setEnvironmentId(getEnvironmentId());
    // Throws IllegalArgumentException for an application type that is not an enum constant.
    dobj.setApplicationType(CSSApplicationTypeEnum.valueOf(getApplicationType()));
    dobj.setCode(getCode());
    dobj.setDescription(getDescription());
    dobj.setIsActive(toBoolean(getIsActive()));
    dobj.setName(getName());
    dobj.setCreatedOn(getCreatedOn());
    dobj.setCreatedBy(getCreatedBy());
    dobj.setUpdatedOn(getUpdatedOn());
    dobj.setUpdatedBy(getUpdatedBy());
    dobj.setVersionNumber(getVersionNumber());
    dobj.setSecurityOverridden(toBooleanObject(getSecurityOverridden()));
    return dobj;
  }

  @Override
  public void fromDataObject(EnvironmentDataObject dobj)
  {
    if(isNew())
    {
      // Application type is copied only for new rows, matching the update check that rejects a
      // changed type on existing rows; a null type here throws NullPointerException.
      setApplicationType(dobj.getApplicationType().name());
    }
    setCode(dobj.getCode());
    setDescription(dobj.getDescription());
    // The security-overridden flag and the audit fields are not copied from the data object.
    setIsActive(FlexDataAccessUtils.booleanToYesNoString(dobj.getIsActive()));
    setName(dobj.getName());
    
    // Copy the version number
    if(dobj.getVersionNumber() != null)
    {
      // A null version leaves the row's current version in place.
      setVersionNumber(dobj.getVersionNumber());
    }

    // Don't set created / updated dates from data object
  }

  @Override
  public void fromDataObjectPatch(EnvironmentDataObject dobj)
  {
    // All values of patch/dobj should contain only attributes that were changed
    if(dobj.getName() != null)
    {
      // A null field means unchanged, so a patch can never clear name, code, description or
      // isActive, and it never changes the application type.
      setName(dobj.getName());
    }
    if(dobj.getCode() != null)
    {
      setCode(dobj.getCode());
    }
    if(dobj.getDescription() != null)
    {
      setDescription(dobj.getDescription());
    }
    if(dobj.getIsActive() != null)
    {
      setIsActive(FlexDataAccessUtils.booleanToYesNoString(dobj.getIsActive()));
    }
    // Copy the version number
    if(dobj.getVersionNumber() != null)
    {
      setVersionNumber(dobj.getVersionNumber());
    }
  }
}
