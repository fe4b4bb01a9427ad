/*
 * Typed access to a css.RUN_SETTINGS row, whose ten values are held in FlexDBRow slots by
 * position. Getters cast what getAttributeValue returns, and setters write through
 * setAttributeValue. The *_INDEX constants match the column positions in RunSettingsTableDef, and
 * the *_NAME constants match its property names. getDef and getTableDef both return that table's
 * shared instance.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.RUN_SETTINGS row.
 */
public abstract class RunSettingsGenDBRow extends FlexDBRow<RunSettingsDBRow, RunSettingsDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Slot positions 0 to 9; for example, SETTINGS_INDEX 4 is the slot RunSettingsTableDef maps to
     * SETTINGS, so changing a number here without moving that column makes the getter read another
     * column.
     */
    public static final int RUNSETTINGSID_INDEX = 0;
    public static final String RUNSETTINGSID_NAME = "RunSettingsId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int APPLICATIONTYPE_INDEX = 2;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    public static final int NAME_INDEX = 3;
    public static final String NAME_NAME = "Name";
    public static final int SETTINGS_INDEX = 4;
    public static final String SETTINGS_NAME = "Settings";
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

    public static RunSettingsTableDef getTableDef()
    {
        return RunSettingsTableDef.singleton();
    }

    @Override
    public RunSettingsTableDef getDef()
    {
        return RunSettingsTableDef.singleton();
    }

    /**
     * RunSettingsId at slot 0 can be read but not set through this class.
     */
    public Long getRunSettingsId()
    {
        return (Long) getAttributeValue(RUNSETTINGSID_INDEX);
    }

    /**
     * USER_ID at slot 1 is a long column, so the value comes back as Long.
     */
    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String pApplicationType)
    {
        setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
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
     * SETTINGS is declared CLOB in RunSettingsTableDef but uses the string column type, so the
     * getter casts to String.
     */
    public String getSettings()
    {
        return (String) getAttributeValue(SETTINGS_INDEX);
    }

    public void setSettings(String pSettings)
    {
        setAttributeValue(SETTINGS_INDEX, pSettings);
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
     * Slot 9 uses the integer column type in RunSettingsTableDef, so this returns Integer while
     * the other numeric columns here are Long.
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
