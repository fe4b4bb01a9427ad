/*
 * Maps the twenty columns of ff.FLX_REALM onto FlexDBRow attribute slots, and converts between
 * that row and FlxRealmDataObject. Typed accessors read and write slots by *_INDEX. RealmOrder,
 * ConnectTimeout and ReadTimeout are Integers, the ID is a Long, the two audit dates are
 * Timestamps and the rest are Strings. toDataObject carries the ID, name, class, active flag,
 * order, config and audit values into the data object. The two inbound conversions write only the
 * name, class, active flag, order and config. The attributes at indexes 6 to 15 are reached only
 * through this row's own accessors.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_REALM row and their conversion to and from FlxRealmDataObject.
 */
public abstract class FlxRealmGenDBRow extends FlexDBRow<FlxRealmDBRow, FlxRealmDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Index and name pairs mirror the column list in FlxRealmTableDef one for one, positions 0 to
     * 19. A getter whose cast does not match the type stored at its index fails with
     * ClassCastException.
     */
    public static final int REALMID_INDEX = 0;
    public static final String REALMID_NAME = "RealmId";
    public static final int REALMNAME_INDEX = 1;
    public static final String REALMNAME_NAME = "RealmName";
    public static final int REALMCLASS_INDEX = 2;
    public static final String REALMCLASS_NAME = "RealmClass";
    public static final int ISACTIVE_INDEX = 3;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int REALMORDER_INDEX = 4;
    public static final String REALMORDER_NAME = "RealmOrder";
    public static final int REALMCONFIG_INDEX = 5;
    public static final String REALMCONFIG_NAME = "RealmConfig";
    public static final int USERSEARCHBASE_INDEX = 6;
    public static final String USERSEARCHBASE_NAME = "UserSearchBase";
    public static final int USERSEARCHFILTER_INDEX = 7;
    public static final String USERSEARCHFILTER_NAME = "UserSearchFilter";
    public static final int URL_INDEX = 8;
    public static final String URL_NAME = "Url";
    public static final int SYSTEMUSERNAME_INDEX = 9;
    public static final String SYSTEMUSERNAME_NAME = "SystemUserName";
    public static final int SYSTEMPASSWORD_INDEX = 10;
    public static final String SYSTEMPASSWORD_NAME = "SystemPassword";
    public static final int CONNECTTIMEOUT_INDEX = 11;
    public static final String CONNECTTIMEOUT_NAME = "ConnectTimeout";
    public static final int READTIMEOUT_INDEX = 12;
    public static final String READTIMEOUT_NAME = "ReadTimeout";
    public static final int FOLLOWREFERRALS_INDEX = 13;
    public static final String FOLLOWREFERRALS_NAME = "FollowReferrals";
    public static final int ISGROUPMAPPINGENABLED_INDEX = 14;
    public static final String ISGROUPMAPPINGENABLED_NAME = "IsGroupMappingEnabled";
    public static final int GROUPATTRIBUTENAME_INDEX = 15;
    public static final String GROUPATTRIBUTENAME_NAME = "GroupAttributeName";
    public static final int CREATEDON_INDEX = 16;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 17;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 18;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 19;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Static counterpart of getDef; both return the one FlxRealmTableDef instance.
     */
    public static FlxRealmTableDef getTableDef()
    {
        return FlxRealmTableDef.singleton();
    }

    @Override
    public FlxRealmTableDef getDef()
    {
        return FlxRealmTableDef.singleton();
    }

    public Long getRealmId()
    {
        return (Long) getAttributeValue(REALMID_INDEX);
    }

    public void setRealmId(Long pRealmId)
    {
        setAttributeValue(REALMID_INDEX, pRealmId);
    }

    public String getRealmName()
    {
        return (String) getAttributeValue(REALMNAME_INDEX);
    }

    public void setRealmName(String pRealmName)
    {
        setAttributeValue(REALMNAME_INDEX, pRealmName);
    }

    public String getRealmClass()
    {
        return (String) getAttributeValue(REALMCLASS_INDEX);
    }

    public void setRealmClass(String pRealmClass)
    {
        setAttributeValue(REALMCLASS_INDEX, pRealmClass);
    }

    /**
     * Stored as the raw column string; it is converted to a Boolean only in toDataObject and
     * converted back only in the inbound conversions.
     */
    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    /**
     * Returns Integer, not int, so a null column value comes back as null, and a caller that
     * unboxes it gets a NullPointerException.
     */
    public Integer getRealmOrder()
    {
        return (Integer) getAttributeValue(REALMORDER_INDEX);
    }

    public void setRealmOrder(Integer pRealmOrder)
    {
        setAttributeValue(REALMORDER_INDEX, pRealmOrder);
    }

    public String getRealmConfig()
    {
        return (String) getAttributeValue(REALMCONFIG_INDEX);
    }

    public void setRealmConfig(String pRealmConfig)
    {
        setAttributeValue(REALMCONFIG_INDEX, pRealmConfig);
    }

    public String getUserSearchBase()
    {
        return (String) getAttributeValue(USERSEARCHBASE_INDEX);
    }

    public void setUserSearchBase(String pUserSearchBase)
    {
        setAttributeValue(USERSEARCHBASE_INDEX, pUserSearchBase);
    }

    public String getUserSearchFilter()
    {
        return (String) getAttributeValue(USERSEARCHFILTER_INDEX);
    }

    public void setUserSearchFilter(String pUserSearchFilter)
    {
        setAttributeValue(USERSEARCHFILTER_INDEX, pUserSearchFilter);
    }

    public String getUrl()
    {
        return (String) getAttributeValue(URL_INDEX);
    }

    public void setUrl(String pUrl)
    {
        setAttributeValue(URL_INDEX, pUrl);
    }

    public String getSystemUserName()
    {
        return (String) getAttributeValue(SYSTEMUSERNAME_INDEX);
    }

    public void setSystemUserName(String pSystemUserName)
    {
        setAttributeValue(SYSTEMUSERNAME_INDEX, pSystemUserName);
    }

    /**
     * Returned exactly as held in slot 10; this class applies no transformation to it in either
     * direction.
     */
    public String getSystemPassword()
    {
        return (String) getAttributeValue(SYSTEMPASSWORD_INDEX);
    }

    public void setSystemPassword(String pSystemPassword)
    {
        setAttributeValue(SYSTEMPASSWORD_INDEX, pSystemPassword);
    }

    /**
     * Uses the same Integer slot type as RealmOrder; the cast fails with ClassCastException if
     * anything else was stored at index 11.
     */
    public Integer getConnectTimeout()
    {
        return (Integer) getAttributeValue(CONNECTTIMEOUT_INDEX);
    }

    public void setConnectTimeout(Integer pConnectTimeout)
    {
        setAttributeValue(CONNECTTIMEOUT_INDEX, pConnectTimeout);
    }

    public Integer getReadTimeout()
    {
        return (Integer) getAttributeValue(READTIMEOUT_INDEX);
    }

    public void setReadTimeout(Integer pReadTimeout)
    {
        setAttributeValue(READTIMEOUT_INDEX, pReadTimeout);
    }

    /**
     * FollowReferrals and IsGroupMappingEnabled stay plain strings here; unlike IsActive, no
     * conversion in this class turns them into Booleans.
     */
    public String getFollowReferrals()
    {
        return (String) getAttributeValue(FOLLOWREFERRALS_INDEX);
    }

    public void setFollowReferrals(String pFollowReferrals)
    {
        setAttributeValue(FOLLOWREFERRALS_INDEX, pFollowReferrals);
    }

    public String getIsGroupMappingEnabled()
    {
        return (String) getAttributeValue(ISGROUPMAPPINGENABLED_INDEX);
    }

    public void setIsGroupMappingEnabled(String pIsGroupMappingEnabled)
    {
        setAttributeValue(ISGROUPMAPPINGENABLED_INDEX, pIsGroupMappingEnabled);
    }

    public String getGroupAttributeName()
    {
        return (String) getAttributeValue(GROUPATTRIBUTENAME_INDEX);
    }

    public void setGroupAttributeName(String pGroupAttributeName)
    {
        setAttributeValue(GROUPATTRIBUTENAME_INDEX, pGroupAttributeName);
    }

    /**
     * CreatedOn through UpdatedBy are read out by toDataObject but never written by the inbound
     * conversions, so they change only through these setters.
     */
    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String pCreatedBy)
    {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
    }

    /**
     * Creates a new FlxRealmDataObject on each call and fills ten of its fields. IsActive goes
     * through the inherited toBooleanObject; every other value is passed unchanged.
     */
    @Override
    public FlxRealmDataObject toDataObject()
    {
        FlxRealmDataObject dobj = new FlxRealmDataObject();
        dobj.setRealmId(getRealmId());
        dobj.setRealmName(getRealmName());
        dobj.setRealmClass(getRealmClass());
        dobj.setIsActive(toBooleanObject(getIsActive()));
        dobj.setRealmOrder(getRealmOrder());
        dobj.setRealmConfig(getRealmConfig());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Overwrites the name, class, active flag, order and config from the data object, nulls
     * included, so a null RealmOrder clears the column. RealmId, the audit columns and the
     * attributes at indexes 6 to 15 keep their current values.
     */
    @Override
    public void fromDataObject(FlxRealmDataObject pDataObject)
    {
        setRealmName(pDataObject.getRealmName());
        setRealmClass(pDataObject.getRealmClass());
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        setRealmOrder(pDataObject.getRealmOrder());
        setRealmConfig(pDataObject.getRealmConfig());
    }

    /**
     * Works on the same five attributes as fromDataObject, but writes each one only when it is
     * non-null. For example, a patch carrying RealmOrder 3 and nothing else sets slot 4 to 3 and
     * leaves the name, class, active flag and config as they were. A patch cannot set any of them
     * to null.
     */
    @Override
    public void fromDataObjectPatch(FlxRealmDataObject pDataObject)
    {
        if (pDataObject.getRealmName() != null)
        {
            setRealmName(pDataObject.getRealmName());
        }
        if (pDataObject.getRealmClass() != null)
        {
            setRealmClass(pDataObject.getRealmClass());
        }
        // getIsActive is tested first, so booleanToYesNoString is called here only with a non-null
        // Boolean.
        if (pDataObject.getIsActive() != null)
        {
            setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        }
        if (pDataObject.getRealmOrder() != null)
        {
            setRealmOrder(pDataObject.getRealmOrder());
        }
        if (pDataObject.getRealmConfig() != null)
        {
            setRealmConfig(pDataObject.getRealmConfig());
        }
    }
}
