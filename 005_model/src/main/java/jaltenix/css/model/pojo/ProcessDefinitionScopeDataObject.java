package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.model.enums.RequestInputEnum;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

/**
 * POJO class for process definition scope
 */

public class ProcessDefinitionScopeDataObject extends FlexDataObject
{

	/**
	 * Changing this value stops previously serialized instances of this class from deserializing.
	 */
	private static final long serialVersionUID = -1668345417087197662L;

	private Long             	mProcessDefinitionScopeId;
	/**
	 * Uses the same enum as the code on RequestInputDataObject.
	 */
	private RequestInputEnum    mCode;
	private Long              	mProcessDefinitionId;
	/**
	 * Kept as a raw string. Unlike inputData on RequestInputDataObject, it has no JSON scalar
	 * annotation, so queries return it as plain text.
	 */
	private String             	mScopeData;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	private Timestamp			mUpdatedOn;
	private String				mUpdatedBy;
	private Integer				mVersionNumber;
	

	/**
	 * @return the processDefinitionScopeId
	 */
	public Long getProcessDefinitionScopeId()
	{
		return mProcessDefinitionScopeId;
	}

	/**
	 * @param pProcessDefinitionScopeId the mProcessDefinitionScopeId to set
	 */
	public void setProcessDefinitionScopeId(Long pProcessDefinitionScopeId)
	{
		this.mProcessDefinitionScopeId = pProcessDefinitionScopeId;
	}

	/**
	 * @return the code
	 */
	public RequestInputEnum getCode()
	{
		return mCode;
	}

	/**
	 * @param pCode the mCode to set
	 */
	public void setCode(RequestInputEnum pCode)
	{
		this.mCode = pCode;
	}

	/**
	 * @return the processDefinitionId
	 */
	public Long getProcessDefinitionId()
	{
		return mProcessDefinitionId;
	}

	/**
	 * @param pProcessDefinitionId the mProcessDefinitionId to set
	 */
	public void setProcessDefinitionId(Long pProcessDefinitionId)
	{
		this.mProcessDefinitionId = pProcessDefinitionId;
	}

	/**
	 * @return the scopeData
	 */
	public String getScopeData()
	{
		return mScopeData;
	}

	/**
	 * @param pScopeData the mScopeData to set
	 */
	public void setScopeData(String pScopeData)
	{
		this.mScopeData = pScopeData;
	}

	/**
	 * @return the createdOn
	 */
	public Timestamp getCreatedOn()
	{
		return mCreatedOn;
	}

	/**
	 * @param pCreatedOn the mCreatedOn to set
	 */
	public void setCreatedOn(Timestamp pCreatedOn)
	{
		this.mCreatedOn = pCreatedOn;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy()
	{
		return mCreatedBy;
	}

	/**
	 * @param pCreatedBy the mCreatedBy to set
	 */
	public void setCreatedBy(String pCreatedBy)
	{
		this.mCreatedBy = pCreatedBy;
	}

	/**
	 * Looks up the creator through the shared "usersByName" loader, which batches and caches
	 * lookups per name. The environment goes in as the key context.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment)
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}

	/**
	 * @return the updatedOn
	 */
	public Timestamp getUpdatedOn()
	{
		return mUpdatedOn;
	}

	/**
	 * @param pUpdatedOn the mUpdatedOn to set
	 */
	public void setUpdatedOn(Timestamp pUpdatedOn)
	{
		this.mUpdatedOn = pUpdatedOn;
	}

	/**
	 * @return the updatedBy
	 */
	public String getUpdatedBy()
	{
		return mUpdatedBy;
	}

	/**
	 * @param pUpdatedBy the mUpdatedBy to set
	 */
	public void setUpdatedBy(String pUpdatedBy)
	{
		this.mUpdatedBy = pUpdatedBy;
	}

	/**
	 * Same loader as getCreatedByUser, keyed by updatedBy.
	 */
	public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment)
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getUpdatedBy(), environment);
	}

	/**
	 * @return the versionNumber
	 */
	@GraphQueryFieldMeta(nullable = true)
	public Integer getVersionNumber()
	{
		return mVersionNumber;
	}

	/**
	 * @param pVersionNumber the mVersionNumber to set
	 */
	public void setVersionNumber(Integer pVersionNumber)
	{
		this.mVersionNumber = pVersionNumber;
	}

}
