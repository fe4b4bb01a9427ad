/*
 * Represents a plugin as a bean of private fields with one-to-one getters and setters, plus an
 * empty constructor that sets nothing. It points at one version through mActivePluginVersionId,
 * which the query side may leave null. It resolves the creator and the last updater to user
 * objects through the request's "usersByName" DataLoader. Those two resolver methods read the
 * stored name when called and return a future that completes once the GraphQL engine dispatches
 * the loader.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class PluginDataObject extends FlexDataObject
{
	private static final long serialVersionUID = -518284858395410914L;
	private Long	mPluginId;
	private Long	mActivePluginVersionId;
	private String	mApplicationType;
	private String	mCode;
	private String	mDescription;
	/**
	 * A primitive boolean, unlike the wrapper fields: it defaults to false and can never be null,
	 * so a plugin built without setIsActive reads as inactive.
	 */
	private boolean	mIsActive;
	private String	mName;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	private Timestamp			mUpdatedOn;
	private String				mUpdatedBy;
	private Integer				mVersionNumber;
	
	/**
	 * Leaves every field at its default: null for the wrapper and String fields, and false for
	 * mIsActive.
	 */
	public PluginDataObject()
	{

	}
	public Long getPluginId()
	{
		return mPluginId;
	}
	public void setPluginId(Long pPluginId)
	{
		this.mPluginId = pPluginId;
	}
	
	/**
	 * Marked nullable on the query side, so a plugin with no active version can still be returned.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public Long getActivePluginVersionId()
	{
		return mActivePluginVersionId;
	}
	public void setActivePluginVersionId(Long pActivePluginVersionId)
	{
		this.mActivePluginVersionId = pActivePluginVersionId;
	}
	
	public String getApplicationType()
	{
		return mApplicationType;
	}
	public void setApplicationType(String pApplicationType)
	{
		this.mApplicationType = pApplicationType;
	}
	
	public String getCode()
	{
		return mCode;
	}
	public void setCode(String pCode)
	{
		this.mCode = pCode;
	}
	
	@GraphQueryFieldMeta(nullable = true)
	public String getDescription()
	{
		return mDescription;
	}
	public void setDescription(String pDescription)
	{
		this.mDescription = pDescription;
	}
	
	public boolean getIsActive()
	{
		return mIsActive;
	}
	public void setIsActive(boolean pIsActive)
	{
		this.mIsActive = pIsActive;
	}
	
	public String getName()
	{
		return mName;
	}
	public void setName(String pName)
	{
		this.mName = pName;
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
	 * Looks up the creator by mCreatedBy in the "usersByName" loader; the environment is passed as
	 * key context for the batch function.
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
	
	/**
	 * Same lookup as getCreatedByUser but keyed by mUpdatedBy, so it reflects whatever name the
	 * last setUpdatedBy call stored.
	 */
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

}
