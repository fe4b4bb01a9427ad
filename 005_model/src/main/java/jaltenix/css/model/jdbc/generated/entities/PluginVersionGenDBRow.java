/*
 * Gives typed access to one css.PLUGIN_VERSION row. Each accessor reads or writes a fixed
 * attribute position, and reads are cast to Long, String, Integer or Timestamp. The positions
 * follow PluginVersionTableDef, whose single instance both getTableDef and getDef return.
 * PluginId, PluginVersion, Description, InstalledBy, InstalledOn, IsActive and VersionNumber can
 * be set. PluginVersionId and the created and updated columns have getters only.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.pojo.PluginVersionDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLUGIN_VERSION row.
 */
public abstract class PluginVersionGenDBRow extends FlexDBRow<PluginVersionDBRow, PluginVersionDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each index/name pair mirrors one column of PluginVersionTableDef, e.g. INSTALLEDON_INDEX 5
     * pairs with INSTALLED_ON / "InstalledOn". Changing a position here without changing the table
     * definition makes getters read a different column and throw ClassCastException when the
     * stored type differs from the cast.
     */
    public static final int PLUGINVERSIONID_INDEX = 0;
    public static final String PLUGINVERSIONID_NAME = "PluginVersionId";
    public static final int PLUGINID_INDEX = 1;
    public static final String PLUGINID_NAME = "PluginId";
    public static final int PLUGINVERSION_INDEX = 2;
    public static final String PLUGINVERSION_NAME = "PluginVersion";
    public static final int DESCRIPTION_INDEX = 3;
    public static final String DESCRIPTION_NAME = "Description";
    public static final int INSTALLEDBY_INDEX = 4;
    public static final String INSTALLEDBY_NAME = "InstalledBy";
    public static final int INSTALLEDON_INDEX = 5;
    public static final String INSTALLEDON_NAME = "InstalledOn";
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

    public static PluginVersionTableDef getTableDef()
    {
        return PluginVersionTableDef.singleton();
    }

    @Override
    public PluginVersionTableDef getDef()
    {
        return PluginVersionTableDef.singleton();
    }

    /**
     * Position 0 is the column the table definition passes in {0}; this class offers only a getter
     * for it.
     */
    public Long getPluginVersionId()
    {
        return (Long) getAttributeValue(PLUGINVERSIONID_INDEX);
    }

    public Long getPluginId()
    {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    public void setPluginId(Long pPluginId)
    {
        setAttributeValue(PLUGINID_INDEX, pPluginId);
    }

    /**
     * PluginVersion is free VARCHAR text, separate from the Integer VersionNumber at position 11,
     * and this class imposes no format on it.
     */
    public String getPluginVersion()
    {
        return (String) getAttributeValue(PLUGINVERSION_INDEX);
    }

    public void setPluginVersion(String pPluginVersion)
    {
        setAttributeValue(PLUGINVERSION_INDEX, pPluginVersion);
    }

    public String getDescription()
    {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String pDescription)
    {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    public String getInstalledBy()
    {
        return (String) getAttributeValue(INSTALLEDBY_INDEX);
    }

    public void setInstalledBy(String pInstalledBy)
    {
        setAttributeValue(INSTALLEDBY_INDEX, pInstalledBy);
    }

    /**
     * Unlike CreatedOn and UpdatedOn, InstalledOn and InstalledBy have setters here, so callers
     * assign them directly.
     */
    public Timestamp getInstalledOn()
    {
        return (Timestamp) getAttributeValue(INSTALLEDON_INDEX);
    }

    public void setInstalledOn(Timestamp pInstalledOn)
    {
        setAttributeValue(INSTALLEDON_INDEX, pInstalledOn);
    }

    /**
     * IsActive is a String over a CHAR column, and nothing here limits its values.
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

    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
