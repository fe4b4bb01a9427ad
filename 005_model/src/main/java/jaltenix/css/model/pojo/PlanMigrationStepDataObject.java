/*
 * Holds one step of a plan migration as a bean whose getters and setters read and write private
 * fields one-to-one, with no checks or defaults, so every wrapper field stays null until it is
 * set. The step links to its migration through mPlanMigrationId and to a plan step through
 * mPlanStepId. getPlanStep turns that id into a PlanStepDataObject through the request's
 * "planStepById" DataLoader. getCreatedByUser and getUpdatedByUser do the same with the stored
 * user names through "usersByName". These resolver methods read the id or name when they are
 * called, so the matching setter must run first, and they return futures that complete only when
 * the GraphQL engine dispatches its loaders.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

/**
 * Object stores the information about the step in a plan migration process
 */
public class PlanMigrationStepDataObject extends FlexDataObject
{
	/**
	 * Fixed serialization stamp: changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8346628052529386296L;
	private Long				mPlanMigrationStepId;
	/**
	 * Maps String keys to PlanMigrationStepRecordData. The setter is annotated to take the whole
	 * map as a JSON_MAP scalar on input, and the getter is marked nullable = true on the query
	 * side.
	 */
	private Map<String, PlanMigrationStepRecordData> mData;
	private Long				mPlanMigrationId;
	private Long				mPlanStepId;
	private Integer				mSequenceNum;
	private String 				mEntity;
	/**
	 * Free-form properties whose values only need to be Serializable, so the map does not stop the
	 * whole object from being serialized.
	 */
	private Map<String, Serializable> mProperties;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	private Timestamp			mUpdatedOn;
	private String				mUpdatedBy;
	private Integer				mVersionNumber;

	public Long getPlanMigrationStepId()
	{
		return mPlanMigrationStepId;
	}

	public void setPlanMigrationStepId(Long pPlanMigrationStepId)
	{
		this.mPlanMigrationStepId = pPlanMigrationStepId;
	}

	@GraphQueryFieldMeta(nullable = true)
	public Map<String, PlanMigrationStepRecordData> getData()
	{
		return mData;
	}
	
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setData(Map<String, PlanMigrationStepRecordData> pData)
	{
		this.mData = pData;
	}

	public Long getPlanMigrationId()
	{
		return mPlanMigrationId;
	}

	public void setPlanMigrationId(Long pPlanMigrationId)
	{
		this.mPlanMigrationId = pPlanMigrationId;
	}

	public Long getPlanStepId()
	{
		return mPlanStepId;
	}

	public void setPlanStepId(Long pPlanStepId)
	{
		this.mPlanStepId = pPlanStepId;
	}

	public Integer getSequenceNum() {
		return mSequenceNum;
	}

	public void setSequenceNum(Integer pSequenceNum) {
		this.mSequenceNum = pSequenceNum;
	}

	public String getEntity()
	{
		return mEntity;
	}

	public void setEntity(String pEntity)
	{
		this.mEntity = pEntity;
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public Map<String, Serializable> getProperties()
	{
		return mProperties;
	}
	
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setProperties(Map<String, Serializable> pProperties)
	{
		this.mProperties = pProperties;
	}

	public Timestamp getCreatedOn()
	{
		return mCreatedOn;
	}

	public void setCreatedOn(Timestamp pCreatedOn)
	{
		this.mCreatedOn = pCreatedOn;
	}

	public String getCreatedBy()
	{
		return mCreatedBy;
	}

	public void setCreatedBy(String pCreatedBy)
	{
		this.mCreatedBy = pCreatedBy;
	}

	/**
	 * Resolves the creator's user record by passing mCreatedBy to the shared "usersByName" loader,
	 * with the environment as key context. Steps with the same creator can share one batched,
	 * cached lookup within a request.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment) 
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}
	
	public Timestamp getUpdatedOn()
	{
		return mUpdatedOn;
	}

	public void setUpdatedOn(Timestamp pUpdatedOn)
	{
		this.mUpdatedOn = pUpdatedOn;
	}

	public String getUpdatedBy()
	{
		return mUpdatedBy;
	}

	public void setUpdatedBy(String pUpdatedBy)
	{
		this.mUpdatedBy = pUpdatedBy;
	}

	public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment) 
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getUpdatedBy(), environment);
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public Integer getVersionNumber()
	{
		return mVersionNumber;
	}

	public void setVersionNumber(Integer pVersionNumber)
	{
		this.mVersionNumber = pVersionNumber;
	}
	
	/**
	 * Looks up the linked plan step by mPlanStepId through the "planStepById" loader. The returned
	 * future stays pending until the loader is dispatched.
	 */
	public CompletableFuture<PlanStepDataObject> getPlanStep(DataFetchingEnvironment environment) 
	{
		DataLoader<Long, PlanStepDataObject> loader = environment.getDataLoader("planStepById");
		return loader.load(getPlanStepId(), environment);
	}
}
