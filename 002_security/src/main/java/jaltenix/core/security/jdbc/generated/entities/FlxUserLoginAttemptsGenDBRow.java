/*
 * Gives typed access to the eight attributes of a ff.FLX_USER_LOGIN_ATTEMPTS row and converts
 * between that row and FlxUserLoginAttemptsDataObject. Every getter and setter reads or writes one
 * slot of the inherited attribute store by a fixed index, and these indexes match the column
 * positions in FlxUserLoginAttemptsTableDef. Three attributes are stored as strings but exposed on
 * the data object as enums: toDataObject turns them into enum constants by name, and
 * fromDataObject and fromDataObjectPatch turn constants back into their names. The full copy
 * overwrites every field except the id, while the patch copies only fields that are not null.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_LOGIN_ATTEMPTS row and their conversion to and from FlxUserLoginAttemptsDataObject.
 */
public abstract class FlxUserLoginAttemptsGenDBRow extends FlexDBRow<FlxUserLoginAttemptsDBRow, FlxUserLoginAttemptsDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each index is the column's position in FlxUserLoginAttemptsTableDef, and each name is the
     * attribute name given there; if a column is moved, both places have to change together.
     */
    public static final int LOGINATTEMPTID_INDEX = 0;
    public static final String LOGINATTEMPTID_NAME = "LoginAttemptId";
    public static final int USERNAME_INDEX = 1;
    public static final String USERNAME_NAME = "UserName";
    public static final int LOGINSOURCE_INDEX = 2;
    public static final String LOGINSOURCE_NAME = "LoginSource";
    public static final int STATUS_INDEX = 3;
    public static final String STATUS_NAME = "Status";
    public static final int ATTEMPTEDON_INDEX = 4;
    public static final String ATTEMPTEDON_NAME = "AttemptedOn";
    public static final int TWOFACTORAUTH_INDEX = 5;
    public static final String TWOFACTORAUTH_NAME = "TwoFactorAuth";
    public static final int IPADDRESS_INDEX = 6;
    public static final String IPADDRESS_NAME = "IpAddress";
    public static final int REALMID_INDEX = 7;
    public static final String REALMID_NAME = "RealmId";

    /**
     * Static access to the table definition, for callers that have no row instance; getDef returns
     * the same singleton for an existing row.
     */
    public static FlxUserLoginAttemptsTableDef getTableDef()
    {
        return FlxUserLoginAttemptsTableDef.singleton();
    }

    @Override
    public FlxUserLoginAttemptsTableDef getDef()
    {
        return FlxUserLoginAttemptsTableDef.singleton();
    }

    /**
     * Each getter casts the stored value to the column's Java type, so a value of another type in
     * that slot fails with a ClassCastException at this point.
     */
    public Long getLoginAttemptId()
    {
        return (Long) getAttributeValue(LOGINATTEMPTID_INDEX);
    }

    public void setLoginAttemptId(Long pLoginAttemptId)
    {
        setAttributeValue(LOGINATTEMPTID_INDEX, pLoginAttemptId);
    }

    public String getUserName()
    {
        return (String) getAttributeValue(USERNAME_INDEX);
    }

    public void setUserName(String pUserName)
    {
        setAttributeValue(USERNAME_INDEX, pUserName);
    }

    public String getLoginSource()
    {
        return (String) getAttributeValue(LOGINSOURCE_INDEX);
    }

    public void setLoginSource(String pLoginSource)
    {
        setAttributeValue(LOGINSOURCE_INDEX, pLoginSource);
    }

    public String getStatus()
    {
        return (String) getAttributeValue(STATUS_INDEX);
    }

    public void setStatus(String pStatus)
    {
        setAttributeValue(STATUS_INDEX, pStatus);
    }

    public Timestamp getAttemptedOn()
    {
        return (Timestamp) getAttributeValue(ATTEMPTEDON_INDEX);
    }

    public void setAttemptedOn(Timestamp pAttemptedOn)
    {
        setAttributeValue(ATTEMPTEDON_INDEX, pAttemptedOn);
    }

    public String getTwoFactorAuth()
    {
        return (String) getAttributeValue(TWOFACTORAUTH_INDEX);
    }

    public void setTwoFactorAuth(String pTwoFactorAuth)
    {
        setAttributeValue(TWOFACTORAUTH_INDEX, pTwoFactorAuth);
    }

    public String getIpAddress()
    {
        return (String) getAttributeValue(IPADDRESS_INDEX);
    }

    public void setIpAddress(String pIpAddress)
    {
        setAttributeValue(IPADDRESS_INDEX, pIpAddress);
    }

    public Long getRealmId()
    {
        return (Long) getAttributeValue(REALMID_INDEX);
    }

    public void setRealmId(Long pRealmId)
    {
        setAttributeValue(REALMID_INDEX, pRealmId);
    }

    /**
     * Builds a new data object on every call. A null string stays null, and any other value has to
     * equal an enum constant's name exactly, because Enum.valueOf throws IllegalArgumentException
     * otherwise. For example, a STATUS value stored as "X" only converts if LoginStatusEnum has a
     * constant named X.
     */
    @Override
    public FlxUserLoginAttemptsDataObject toDataObject()
    {
        FlxUserLoginAttemptsDataObject dobj = new FlxUserLoginAttemptsDataObject();
        dobj.setLoginAttemptId(getLoginAttemptId());
        dobj.setUserName(getUserName());
        dobj.setLoginSource(getLoginSource() == null ? null : LoginSourceEnum.valueOf(getLoginSource()));
        dobj.setStatus(getStatus() == null ? null : LoginStatusEnum.valueOf(getStatus()));
        dobj.setAttemptedOn(getAttemptedOn());
        dobj.setTwoFactorAuth(getTwoFactorAuth() == null ? null : LoginTwoFactorTypeEnum.valueOf(getTwoFactorAuth()));
        dobj.setIpAddress(getIpAddress());
        dobj.setRealmId(getRealmId());
        return dobj;
    }

    /**
     * Overwrites seven attributes, so a null on the data object clears the matching column.
     * LoginAttemptId is never copied, so the row keeps its own id. Enums are stored through
     * name(), the same form that toDataObject reads back.
     */
    @Override
    public void fromDataObject(FlxUserLoginAttemptsDataObject pDataObject)
    {
        setUserName(pDataObject.getUserName());
        setLoginSource(pDataObject.getLoginSource() == null ? null : pDataObject.getLoginSource().name());
        setStatus(pDataObject.getStatus() == null ? null : pDataObject.getStatus().name());
        setAttemptedOn(pDataObject.getAttemptedOn());
        setTwoFactorAuth(pDataObject.getTwoFactorAuth() == null ? null : pDataObject.getTwoFactorAuth().name());
        setIpAddress(pDataObject.getIpAddress());
        setRealmId(pDataObject.getRealmId());
    }

    /**
     * Copies only the fields that are non-null on the data object, so null means "leave
     * unchanged"; a patch therefore cannot clear a column. As in fromDataObject, LoginAttemptId is
     * not touched.
     */
    @Override
    public void fromDataObjectPatch(FlxUserLoginAttemptsDataObject pDataObject)
    {
        if (pDataObject.getUserName() != null)
        {
            setUserName(pDataObject.getUserName());
        }
        if (pDataObject.getLoginSource() != null)
        {
            setLoginSource(pDataObject.getLoginSource() == null ? null : pDataObject.getLoginSource().name());
        }
        if (pDataObject.getStatus() != null)
        {
            setStatus(pDataObject.getStatus() == null ? null : pDataObject.getStatus().name());
        }
        if (pDataObject.getAttemptedOn() != null)
        {
            setAttemptedOn(pDataObject.getAttemptedOn());
        }
        if (pDataObject.getTwoFactorAuth() != null)
        {
            setTwoFactorAuth(pDataObject.getTwoFactorAuth() == null ? null : pDataObject.getTwoFactorAuth().name());
        }
        if (pDataObject.getIpAddress() != null)
        {
            setIpAddress(pDataObject.getIpAddress());
        }
        if (pDataObject.getRealmId() != null)
        {
            setRealmId(pDataObject.getRealmId());
        }
    }
}
