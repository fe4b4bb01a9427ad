/*
 * Describes one step of a plan as a bean of private fields with plain getters and setters and no
 * checks, so wrapper fields stay null until set. Besides the plan id, the step and module codes
 * and the sequence number, it carries the step's filters, a keyed map of record data, a
 * last-loaded user and time, and a migration-metadata flag. getCreatedByUser and getUpdatedByUser
 * read the stored user name at call time and hand it to the request's "usersByName" DataLoader.
 * They return a future that the GraphQL engine completes when it dispatches its loaders.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

/**
 * Object stores the information about the step in plan process
 */
public class PlanStepDataObject extends FlexDataObject
{
	private static final long serialVersionUID = -1676646300713876435L;
	private Long				mPlanStepId;
	/**
	 * This field and mLastLoadedOn have getters annotated nullable = true, so a step may be
	 * returned with both still unset.
	 */
	private String             	mLastLoadedBy;
	private Timestamp          	mLastLoadedOn;
	private String              mModuleCode;
	private Long              	mPlanId;
	private String              mStepCode;
	/**
	 * Ordering value for the step. Nothing here enforces uniqueness or a range, so code that sorts
	 * steps must cope with null and duplicate values.
	 */
	private Integer				mSequenceNum;
	/**
	 * Kept in the order the caller supplied. The getter returns this same list instance, so a
	 * caller's changes to it show up in this object.
	 */
	private List<StepFieldFilterValue> mFilters;
	/**
	 * Record data keyed by String. Only the setter carries the JSON_MAP input annotation; unlike
	 * the migration step's data map, the getter has no nullable query annotation.
	 */
	private Map<String, PlanStepRecordData> mRecordData;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	private Timestamp			mUpdatedOn;
	private String				mUpdatedBy;
	private Integer				mVersionNumber;
	/**
	 * A Boolean wrapper with a nullable query getter, so it has three states: true, false, or null
	 * when never set.
	 */
	private Boolean				mHasMigrationMetadata;
	
	
	public Long getPlanStepId() {
		return mPlanStepId;
	}
	public void setPlanStepId(Long pPlanStepId) {
		this.mPlanStepId = pPlanStepId;
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public String getLastLoadedBy() {
		return mLastLoadedBy;
	}
	public void setLastLoadedBy(String pLastLoadedBy) {
		this.mLastLoadedBy = pLastLoadedBy;
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public Timestamp getLastLoadedOn() {
		return mLastLoadedOn;
	}
	
	public void setLastLoadedOn(Timestamp pLastLoadedOn) {
		this.mLastLoadedOn = pLastLoadedOn;
	}
	
	public String getModuleCode() {
		return mModuleCode;
	}
	
	public void setModuleCode(String pModuleCode) {
		this.mModuleCode = pModuleCode;
	}
	
	public Long getPlanId() {
		return mPlanId;
	}
	public void setPlanId(Long pPlanId) {
		this.mPlanId = pPlanId;
	}
	
	public String getStepCode() {
		return mStepCode;
	}
	
	public void setStepCode(String pStepCode) {
		this.mStepCode = pStepCode;
	}
	
	public Timestamp getCreatedOn() {
		return mCreatedOn;
	}
	
	public void setCreatedOn(Timestamp pCreatedOn) {
		this.mCreatedOn = pCreatedOn;
	}
	
	public String getCreatedBy() {
		return mCreatedBy;
	}
	
	public void setCreatedBy(String pCreatedBy) {
		this.mCreatedBy = pCreatedBy;
	}
	
	/**
	 * Passes the stored creator name to the "usersByName" loader with the environment as key
	 * context. The future resolves to the matching user record once the loader is dispatched.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment) {
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}
	
	
	public Timestamp getUpdatedOn() {
		return mUpdatedOn;
	}
	
	public void setUpdatedOn(Timestamp pUpdatedOn) {
		this.mUpdatedOn = pUpdatedOn;
	}
	
	public String getUpdatedBy() {
		return mUpdatedBy;
	}
	
	public void setUpdatedBy(String pUpdatedBy) {
		this.mUpdatedBy = pUpdatedBy;
	}
	
	public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment)
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getUpdatedBy(), environment);
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public Integer getVersionNumber() {
		return mVersionNumber;
	}
	
	public void setVersionNumber(Integer pVersionNumber) {
		this.mVersionNumber = pVersionNumber;
	}
	
	public Integer getSequenceNum()
	{
		return mSequenceNum;
	}
	
	public void setSequenceNum(Integer pSequenceNum)
	{
		this.mSequenceNum = pSequenceNum;
	}
	
	public List<StepFieldFilterValue> getFilters()
	{
		return mFilters;
	}
	
	public void setFilters(List<StepFieldFilterValue> pFilters)
	{
		this.mFilters = pFilters;
	}
	
	public Map<String, PlanStepRecordData> getRecordData()
	{
		return mRecordData;
	}
	
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setRecordData(Map<String, PlanStepRecordData> pRecordData)
	{
		this.mRecordData = pRecordData;
	}
	@GraphQueryFieldMeta(nullable = true)
	public Boolean getHasMigrationMetadata()
	{
		return mHasMigrationMetadata;
	}
	
	public void setHasMigrationMetadata(Boolean pHasMigrationMetadata)
	{
		this.mHasMigrationMetadata = pHasMigrationMetadata;
	}
}
