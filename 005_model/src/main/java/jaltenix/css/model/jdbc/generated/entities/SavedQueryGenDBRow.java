/*
 * Typed access to a css.SAVED_QUERY row, whose ten values are held in FlexDBRow slots by position.
 * Getters cast what getAttributeValue returns, and setters write through setAttributeValue. The
 * slot layout matches RunSettingsGenDBRow except that slots 2 and 4 hold QueryType and QueryData.
 * getDef and getTableDef both return SavedQueryTableDef.singleton().
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.SavedQueryDBRow;
import jaltenix.css.model.pojo.SavedQueryDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.SAVED_QUERY row.
 */
public abstract class SavedQueryGenDBRow extends FlexDBRow<SavedQueryDBRow, SavedQueryDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Slot positions 0 to 9; each getter and setter below uses one of these numbers, so a value
     * set through setName is read back only by getName at slot 3.
     */
    public static final int SAVEDQUERYID_INDEX = 0;
    public static final String SAVEDQUERYID_NAME = "SavedQueryId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int QUERYTYPE_INDEX = 2;
    public static final String QUERYTYPE_NAME = "QueryType";
    public static final int NAME_INDEX = 3;
    public static final String NAME_NAME = "Name";
    public static final int QUERYDATA_INDEX = 4;
    public static final String QUERYDATA_NAME = "QueryData";
    public static final int CREATEDON_INDEX = 5;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 6;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 7;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 8;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 9;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    /**
     * Static route to the same definition getDef returns, usable without a row instance.
     */
    public static SavedQueryTableDef getTableDef()
    {
        return SavedQueryTableDef.singleton();
    }

    @Override
    public SavedQueryTableDef getDef()
    {
        return SavedQueryTableDef.singleton();
    }

    /**
     * SavedQueryId at slot 0 can be read but not set through this class.
     */
    public Long getSavedQueryId()
    {
        return (Long) getAttributeValue(SAVEDQUERYID_INDEX);
    }

    /**
     * UserId at slot 1 is cast to Long on read and written as given, null included.
     */
    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public String getQueryType()
    {
        return (String) getAttributeValue(QUERYTYPE_INDEX);
    }

    public void setQueryType(String pQueryType)
    {
        setAttributeValue(QUERYTYPE_INDEX, pQueryType);
    }

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    /**
     * QueryData at slot 4 is cast to String, like the other text slots.
     */
    public String getQueryData()
    {
        return (String) getAttributeValue(QUERYDATA_INDEX);
    }

    public void setQueryData(String pQueryData)
    {
        setAttributeValue(QUERYDATA_INDEX, pQueryData);
    }

    /**
     * CreatedOn, CreatedBy, UpdatedOn and UpdatedBy have getters only at this level.
     */
    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    /**
     * Slot 9 is cast to Integer, unlike the Long id slots 0 and 1, so a value of another type
     * stored there throws ClassCastException here.
     */
    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
