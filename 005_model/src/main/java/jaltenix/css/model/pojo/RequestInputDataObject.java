/*
 * Holds one input attached to a request: a RequestInputEnum code, the input body as a string, the
 * owning request id and creation audit data, with no update fields or version number. Getters and
 * setters map one-to-one to private fields. getCreatedByUser resolves the creator name through the
 * request's "usersByName" DataLoader.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.model.enums.RequestInputEnum;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

/**
 * POJO class for a request input
 */
public class RequestInputDataObject extends FlexDataObject
{

	private static final long serialVersionUID = 5909544969534937215L;
	
	private Long 				mRequestInputId;
	private RequestInputEnum         mCode;
	private String 				    mInputData;
	private Long                 	mRequestId;
    private Timestamp				mCreatedOn;
    private String					mCreatedBy;


	
	public Long getRequestInputId() 
	{
		return mRequestInputId;
	}


	public void setRequestInputId(Long pRequestInputId) 
	{
		this.mRequestInputId = pRequestInputId;
	}

	public RequestInputEnum getCode()
	{
		return mCode;
	}


	public void setCode(RequestInputEnum pCode)
	{
		this.mCode = pCode;
	}


	/**
	 * The raw string is exposed on query as a JSON scalar and may be null; nothing here checks
	 * that it holds valid JSON.
	 */
	@GraphQueryFieldMeta(nullable = true, scalarType = ScalarEnum.JSON)
	public String getInputData() 
	{
		return mInputData;
	}
	
	
	public void setInputData(String pInputData) 
	{
		this.mInputData = pInputData;
	}

	
	public Long getRequestId() 
	{
		return mRequestId;
	}


	public void setRequestId(Long pRequestId) 
	{
		this.mRequestId = pRequestId;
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
	 * Returns a future for the creator's user record, keyed by the mCreatedBy value read at call
	 * time. The future completes once the loader is dispatched.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment)
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}

}
