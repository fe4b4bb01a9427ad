/*
 * Represents one installed version of a plugin as a bean of private fields with plain getters and
 * setters, linked back to its plugin through mPluginId. Three resolver methods turn stored keys
 * into related objects through DataLoaders taken from the GraphQL environment. getPlugin uses
 * "pluginsById" with mPluginId, and getCreatedByUser and getUpdatedByUser use "usersByName" with
 * the stored names. Each method reads its key at call time and returns a future that completes
 * when the engine dispatches its loaders, so the setters must run before resolution.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class PluginVersionDataObject extends FlexDataObject
{
	private static final long serialVersionUID = -870816097137438514L;
	private Long	mPluginVersionId;
	private String	mDescription;
	private String	mInstalledBy;
	private Timestamp	mInstalledOn;
	/**
	 * A primitive boolean defaulting to false, so a version never set active reads as inactive
	 * rather than null.
	 */
	private boolean	mIsActive;
	private Long	mPluginId;
	/**
	 * The version label is held as free text; nothing here checks its format or ordering.
	 */
	private String	mPluginVersion;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	private Timestamp			mUpdatedOn;
	private String				mUpdatedBy;
	private Integer				mVersionNumber;
	
	/**
	 * Leaves every field at its default value: null for the wrappers and strings, and false for
	 * mIsActive.
	 */
	public PluginVersionDataObject()
	{

	}
	public Long getPluginVersionId()
	{
		return mPluginVersionId;
	}
	public void setPluginVersionId(Long pPluginVersionId)
	{
		this.mPluginVersionId = pPluginVersionId;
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
	
	public String getInstalledBy()
	{
		return mInstalledBy;
	}
	public void setInstalledBy(String pInstalledBy)
	{
		this.mInstalledBy = pInstalledBy;
	}
	
	public Timestamp getInstalledOn()
	{
		return mInstalledOn;
	}
	public void setInstalledOn(Timestamp pInstalledOn)
	{
		this.mInstalledOn = pInstalledOn;
	}
	
	public boolean getIsActive()
	{
		return mIsActive;
	}
	public void setIsActive(boolean pIsActive)
	{
		this.mIsActive = pIsActive;
	}
	
	public Long getPluginId()
	{
		return mPluginId;
	}
	public void setPluginId(Long pPluginId)
	{
		this.mPluginId = pPluginId;
	}
	
	public String getPluginVersion()
	{
		return mPluginVersion;
	}
	public void setPluginVersion(String pPluginVersion)
	{
		this.mPluginVersion = pPluginVersion;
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
	 * Resolves the creator by passing mCreatedBy to the "usersByName" loader, with the environment
	 * as key context.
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
	
	/**
	 * Resolves the owning plugin from mPluginId through "pluginsById". Several versions of the
	 * same plugin resolved in one request can share a single loader call, because the loader
	 * batches and caches by key.
	 */
	public CompletableFuture<PluginDataObject> getPlugin(DataFetchingEnvironment environment)
	{
		DataLoader<Long, PluginDataObject> loader = environment.getDataLoader("pluginsById");
		return loader.load(getPluginId(), environment);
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
