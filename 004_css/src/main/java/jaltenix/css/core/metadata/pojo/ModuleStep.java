/*
 * Holds the metadata for one module step as a serializable bean whose accessors store and return
 * values unchanged, with no validation or defaults. Entity type and base top-level step are each
 * kept twice, as a string field and as a resolved object, and no setter updates the other half of
 * a pair, so code that loads one must set both itself. toString prints only the identifying
 * fields.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Module step information
 */
public class ModuleStep implements Serializable {
  /**
   * Fixed serial version; changing it stops previously serialized instances from deserializing.
   */
  private static final long serialVersionUID = 2988687938767774472L;

  private String mCode;
  private String mName;
  private String mDescription;
  private String mShortName;
  private String mOverridePrompt;
  private String mMenuPath;
  /**
   * Primitive flags such as this one and mCustom read as false when never set.
   */
  private boolean mNoMenu;
  private String mFunctionName;
  private String mExtraInformation;
  private String mAdditionalInformation;
  private boolean mCustom;
  private String mModuleCode;
  /**
   * The resolved entity type object and the string form below are separate fields; setting one
   * leaves the other as it was.
   */
  private EntityType mEntityTypeObject;
  private String mEntityType;
  private String mBaseModule;
  /**
   * Same object-and-string pairing as the entity type: setBaseTopLevelStepObject and
   * setBaseTopLevelStep each touch only their own field.
   */
  private TopLevelBaseModuleStep mBaseTopLevelStepObject;
  private String mBaseTopLevelStep;
  private AdditionalSql mAdditionalSql;
  private String mBaselineAdditionalIdentifier;
  /**
   * Wrapper Boolean, so null means the flag was never set; a caller that unboxes the getter result
   * into a boolean gets a NullPointerException in that case.
   */
  private Boolean mHasMigrationMetadata;

  public TopLevelBaseModuleStep getBaseTopLevelStepObject() {
    return mBaseTopLevelStepObject;
  }

  public String getAdditionalInformation() {
    return mAdditionalInformation;
  }

  public void setAdditionalInformation(String pAdditionalInformation) {
    mAdditionalInformation = pAdditionalInformation;
  }

  public String getCode() {
    return mCode;
  }

  public void setCode(String pCode) {
    mCode = pCode;
  }

  public boolean isCustom() {
    return mCustom;
  }

  public void setCustom(boolean pCustom) {
    mCustom = pCustom;
  }

  public String getFunctionName() {
    return mFunctionName;
  }

  public void setFunctionName(String pFunctionName) {
    mFunctionName = pFunctionName;
  }

  public String getMenuPath() {
    return mMenuPath;
  }

  public void setMenuPath(String pMenuPath) {
    mMenuPath = pMenuPath;
  }

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  public EntityType getEntityTypeObject() {
    return mEntityTypeObject;
  }

  public void setEntityTypeObject(EntityType pEntityTypeObject) {
    mEntityTypeObject = pEntityTypeObject;
  }

  public String getShortName() {
    return mShortName;
  }

  public void setShortName(String pShortName) {
    mShortName = pShortName;
  }

  public void setBaseTopLevelStepObject(TopLevelBaseModuleStep pBaseTopLevelStepObject) {
    mBaseTopLevelStepObject = pBaseTopLevelStepObject;
  }

  public AdditionalSql getAdditionalSql() {
    return mAdditionalSql;
  }

  public void setAdditionalSql(AdditionalSql pAdditionalSql) {
    mAdditionalSql = pAdditionalSql;
  }

  public String getBaseTopLevelStep() {
    return mBaseTopLevelStep;
  }

  public void setBaseTopLevelStep(String pBaseTopLevelStep) {
    mBaseTopLevelStep = pBaseTopLevelStep;
  }

  public String getEntityType() {
    return mEntityType;
  }

  public void setEntityType(String pEntityType) {
    mEntityType = pEntityType;
  }

  public String getBaseModule() {
    return mBaseModule;
  }

  public void setBaseModule(String pBaseModule) {
    mBaseModule = pBaseModule;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  public String getOverridePrompt() {
    return mOverridePrompt;
  }

  public void setOverridePrompt(String pOverridePrompt) {
    mOverridePrompt = pOverridePrompt;
  }

  public String getModuleCode() {
    return mModuleCode;
  }

  public void setModuleCode(String pModuleCode) {
    mModuleCode = pModuleCode;
  }

  public String getBaselineAdditionalIdentifier() {
    return mBaselineAdditionalIdentifier;
  }

  public void setBaselineAdditionalIdentifier(String pBaselineAdditionalIdentifier) {
    mBaselineAdditionalIdentifier = pBaselineAdditionalIdentifier;
  }

  public boolean isNoMenu() {
    return mNoMenu;
  }

  public void setNoMenu(boolean pNoMenu) {
    mNoMenu = pNoMenu;
  }

  public String getExtraInformation() {
    return mExtraInformation;
  }

  public void setExtraInformation(String pExtraInformation) {
    mExtraInformation = pExtraInformation;
  }

  /**
   * Returns null, not false, when the flag was never set.
   */
  public Boolean getHasMigrationMetadata() {
    return mHasMigrationMetadata;
  }

  public void setHasMigrationMetadata(Boolean pHasMigrationMetadata) {
    mHasMigrationMetadata = pHasMigrationMetadata;
  }

  @Override
  public String toString() {
    // Only code, name, module code, base module, base top-level step, entity type and the custom
    // flag appear; description, prompts, SQL and the resolved objects are left out, and null
    // fields print as the text null.
    return "ModuleStep{" +
        "mCode=" + mCode +
        ", mName=" + mName +
        ", mModuleCode=" + mModuleCode +
        ", mBaseModule=" + mBaseModule +
        ", mBaseTopLevelStep=" + mBaseTopLevelStep +
        ", mEntityType=" + mEntityType + 
        ", mCustom=" + mCustom + '}';
  }
}
