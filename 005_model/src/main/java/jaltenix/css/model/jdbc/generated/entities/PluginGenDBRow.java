/*
 * Gives typed access to one css.PLUGIN row: each getter reads the value at a fixed attribute
 * position and casts it to Long, String, Integer or Timestamp, and each setter writes to that
 * position. Positions and names follow the column order of PluginTableDef, whose single instance
 * both getTableDef and getDef return. ApplicationType, Code, Name, Description, IsActive,
 * ActivePluginVersionId and VersionNumber can be set. PluginId and the created and updated columns
 * have getters only.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.pojo.PluginDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLUGIN row.
 */
public abstract class PluginGenDBRow extends FlexDBRow<PluginDBRow, PluginDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * The constants come in pairs: each index equals its column's position in PluginTableDef, and
     * each name equals that column's attribute name, e.g. ISACTIVE_INDEX 6 pairs with IS_ACTIVE /
     * "IsActive". A shift on either side sends a getter to another column, where the cast throws
     * ClassCastException if the types differ.
     */
    public static final int PLUGINID_INDEX = 0;
    public static final String PLUGINID_NAME = "PluginId";
    public static final int ACTIVEPLUGINVERSIONID_INDEX = 1;
    public static final String ACTIVEPLUGINVERSIONID_NAME = "ActivePluginVersionId";
    public static final int APPLICATIONTYPE_INDEX = 2;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    public static final int CODE_INDEX = 3;
    public static final String CODE_NAME = "Code";
    public static final int NAME_INDEX = 4;
    public static final String NAME_NAME = "Name";
    public static final int DESCRIPTION_INDEX = 5;
    public static final String DESCRIPTION_NAME = "Description";
    public static final int ISACTIVE_INDEX = 6;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int CREATEDON_INDEX = 7;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 8;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 9;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 10;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 11;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    public static PluginTableDef getTableDef()
    {
        return PluginTableDef.singleton();
    }

    @Override
    public PluginTableDef getDef()
    {
        return PluginTableDef.singleton();
    }

    public Long getPluginId()
    {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    /**
     * Read and written like any other Long attribute over a NUMERIC column; a null stored value
     * comes back as null.
     */
    public Long getActivePluginVersionId()
    {
        return (Long) getAttributeValue(ACTIVEPLUGINVERSIONID_INDEX);
    }

    public void setActivePluginVersionId(Long pActivePluginVersionId)
    {
        setAttributeValue(ACTIVEPLUGINVERSIONID_INDEX, pActivePluginVersionId);
    }

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String pApplicationType)
    {
        setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
    }

    public String getCode()
    {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String pCode)
    {
        setAttributeValue(CODE_INDEX, pCode);
    }

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    public String getDescription()
    {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String pDescription)
    {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    /**
     * IsActive is kept as a String over a CHAR column, not as a Boolean, so callers compare text;
     * this class does not restrict which values are accepted.
     */
    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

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
     * VersionNumber is an Integer over NUMERIC; the getter and setter go straight to position 11,
     * with no check or increment here.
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
