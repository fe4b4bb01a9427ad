/*
 * Holds the seventeen ff.FLX_USER values of one row in indexed slots and converts them to and from
 * FlxUserDataObject. Typed accessors read and write the slots through the inherited methods using
 * the _INDEX constants, and FlxUserTableDef.singleton() gives the table layout. IsActive and
 * LocalUser are kept as Strings in the row. They become Booleans in the data object through
 * toBooleanObject and are turned back through FlexDataAccessUtils. Password and Internal never
 * cross into or out of the data object, so they are reached only through their own accessors.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.pojo.FlxUserDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER row and their conversion to and from FlxUserDataObject.
 */
public abstract class FlxUserGenDBRow extends FlexDBRow<FlxUserDBRow, FlxUserDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX is the slot its accessor pair uses, and each _NAME is that value's attribute
     * name. The indices run from 0 to 16 without gaps, one per value.
     */
    public static final int USERID_INDEX = 0;
    public static final String USERID_NAME = "UserId";
    public static final int USERNAME_INDEX = 1;
    public static final String USERNAME_NAME = "UserName";
    public static final int PASSWORD_INDEX = 2;
    public static final String PASSWORD_NAME = "Password";
    public static final int FIRSTNAME_INDEX = 3;
    public static final String FIRSTNAME_NAME = "FirstName";
    public static final int LASTNAME_INDEX = 4;
    public static final String LASTNAME_NAME = "LastName";
    public static final int EMAIL_INDEX = 5;
    public static final String EMAIL_NAME = "Email";
    public static final int ISACTIVE_INDEX = 6;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int LOCALUSER_INDEX = 7;
    public static final String LOCALUSER_NAME = "LocalUser";
    public static final int INTERNAL_INDEX = 8;
    public static final String INTERNAL_NAME = "Internal";
    public static final int LOGINFAILEDATTEMPTS_INDEX = 9;
    public static final String LOGINFAILEDATTEMPTS_NAME = "LoginFailedAttempts";
    public static final int LASTLOGINFAILEDON_INDEX = 10;
    public static final String LASTLOGINFAILEDON_NAME = "LastLoginFailedOn";
    public static final int LASTLOGINON_INDEX = 11;
    public static final String LASTLOGINON_NAME = "LastLoginOn";
    public static final int PASSWORDUPDATEDON_INDEX = 12;
    public static final String PASSWORDUPDATEDON_NAME = "PasswordUpdatedOn";
    public static final int CREATEDON_INDEX = 13;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 14;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 15;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 16;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Static twin of getDef. Both return FlxUserTableDef.singleton().
     */
    public static FlxUserTableDef getTableDef()
    {
        return FlxUserTableDef.singleton();
    }

    @Override
    public FlxUserTableDef getDef()
    {
        return FlxUserTableDef.singleton();
    }

    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public String getUserName()
    {
        return (String) getAttributeValue(USERNAME_INDEX);
    }

    public void setUserName(String pUserName)
    {
        setAttributeValue(USERNAME_INDEX, pUserName);
    }

    /**
     * Password has accessors but no place in toDataObject, fromDataObject or fromDataObjectPatch,
     * so it is read and written only through this getter and setter.
     */
    public String getPassword()
    {
        return (String) getAttributeValue(PASSWORD_INDEX);
    }

    public void setPassword(String pPassword)
    {
        setAttributeValue(PASSWORD_INDEX, pPassword);
    }

    public String getFirstName()
    {
        return (String) getAttributeValue(FIRSTNAME_INDEX);
    }

    public void setFirstName(String pFirstName)
    {
        setAttributeValue(FIRSTNAME_INDEX, pFirstName);
    }

    public String getLastName()
    {
        return (String) getAttributeValue(LASTNAME_INDEX);
    }

    public void setLastName(String pLastName)
    {
        setAttributeValue(LASTNAME_INDEX, pLastName);
    }

    public String getEmail()
    {
        return (String) getAttributeValue(EMAIL_INDEX);
    }

    public void setEmail(String pEmail)
    {
        setAttributeValue(EMAIL_INDEX, pEmail);
    }

    /**
     * IsActive is a String in the row, although the data object holds a Boolean. toDataObject and
     * the two from methods convert between the two types.
     */
    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public String getLocalUser()
    {
        return (String) getAttributeValue(LOCALUSER_INDEX);
    }

    public void setLocalUser(String pLocalUser)
    {
        setAttributeValue(LOCALUSER_INDEX, pLocalUser);
    }

    /**
     * Internal, like Password, is never copied to or from the data object.
     */
    public String getInternal()
    {
        return (String) getAttributeValue(INTERNAL_INDEX);
    }

    public void setInternal(String pInternal)
    {
        setAttributeValue(INTERNAL_INDEX, pInternal);
    }

    /**
     * Cast to Integer, unlike the Long ids. A slot holding another numeric type would make the
     * cast throw ClassCastException.
     */
    public Integer getLoginFailedAttempts()
    {
        return (Integer) getAttributeValue(LOGINFAILEDATTEMPTS_INDEX);
    }

    public void setLoginFailedAttempts(Integer pLoginFailedAttempts)
    {
        setAttributeValue(LOGINFAILEDATTEMPTS_INDEX, pLoginFailedAttempts);
    }

    public Timestamp getLastLoginFailedOn()
    {
        return (Timestamp) getAttributeValue(LASTLOGINFAILEDON_INDEX);
    }

    public void setLastLoginFailedOn(Timestamp pLastLoginFailedOn)
    {
        setAttributeValue(LASTLOGINFAILEDON_INDEX, pLastLoginFailedOn);
    }

    public Timestamp getLastLoginOn()
    {
        return (Timestamp) getAttributeValue(LASTLOGINON_INDEX);
    }

    public void setLastLoginOn(Timestamp pLastLoginOn)
    {
        setAttributeValue(LASTLOGINON_INDEX, pLastLoginOn);
    }

    public Timestamp getPasswordUpdatedOn()
    {
        return (Timestamp) getAttributeValue(PASSWORDUPDATEDON_INDEX);
    }

    public void setPasswordUpdatedOn(Timestamp pPasswordUpdatedOn)
    {
        setAttributeValue(PASSWORDUPDATEDON_INDEX, pPasswordUpdatedOn);
    }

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
     * Builds a new data object on each call with fifteen of the seventeen values. Password and
     * Internal are left out.
     */
    @Override
    public FlxUserDataObject toDataObject()
    {
        FlxUserDataObject dobj = new FlxUserDataObject();
        dobj.setUserId(getUserId());
        dobj.setUserName(getUserName());
        dobj.setFirstName(getFirstName());
        dobj.setLastName(getLastName());
        dobj.setEmail(getEmail());
        // toBooleanObject is inherited from FlexDBRow and turns the stored String back into a
        // Boolean for the data object.
        dobj.setIsActive(toBooleanObject(getIsActive()));
        dobj.setLocalUser(toBooleanObject(getLocalUser()));
        dobj.setLoginFailedAttempts(getLoginFailedAttempts());
        dobj.setLastLoginFailedOn(getLastLoginFailedOn());
        dobj.setLastLoginOn(getLastLoginOn());
        dobj.setPasswordUpdatedOn(getPasswordUpdatedOn());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Overwrites ten values unconditionally, so a null in the data object, such as a
     * LastLoginFailedOn of null, becomes null in the row. UserId, Password, Internal and the four
     * Created and Updated values are left untouched.
     */
    @Override
    public void fromDataObject(FlxUserDataObject pDataObject)
    {
        setUserName(pDataObject.getUserName());
        setFirstName(pDataObject.getFirstName());
        setLastName(pDataObject.getLastName());
        setEmail(pDataObject.getEmail());
        // The Booleans go through booleanToYesNoString because the row stores these flags as
        // Strings. toBooleanObject in toDataObject is the reverse step.
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        setLocalUser(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getLocalUser()));
        // LoginFailedAttempts and the three timestamps that follow are copied as they are, with no
        // counting or comparison done here.
        setLoginFailedAttempts(pDataObject.getLoginFailedAttempts());
        setLastLoginFailedOn(pDataObject.getLastLoginFailedOn());
        setLastLoginOn(pDataObject.getLastLoginOn());
        setPasswordUpdatedOn(pDataObject.getPasswordUpdatedOn());
    }

    /**
     * Writes the same ten values as fromDataObject but skips each null, so a partial data object
     * changes only what it carries. For example, one with just LoginFailedAttempts = 0 and
     * LastLoginOn set updates those two slots and keeps the rest.
     */
    @Override
    public void fromDataObjectPatch(FlxUserDataObject pDataObject)
    {
        if (pDataObject.getUserName() != null)
        {
            setUserName(pDataObject.getUserName());
        }
        if (pDataObject.getFirstName() != null)
        {
            setFirstName(pDataObject.getFirstName());
        }
        if (pDataObject.getLastName() != null)
        {
            setLastName(pDataObject.getLastName());
        }
        if (pDataObject.getEmail() != null)
        {
            setEmail(pDataObject.getEmail());
        }
        // The null check is made on the Boolean before conversion, so an absent flag leaves the
        // stored String as it is.
        if (pDataObject.getIsActive() != null)
        {
            setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        }
        if (pDataObject.getLocalUser() != null)
        {
            setLocalUser(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getLocalUser()));
        }
        if (pDataObject.getLoginFailedAttempts() != null)
        {
            setLoginFailedAttempts(pDataObject.getLoginFailedAttempts());
        }
        // Because nulls are skipped, a patch cannot clear LastLoginFailedOn. fromDataObject is the
        // path that can set it to null.
        if (pDataObject.getLastLoginFailedOn() != null)
        {
            setLastLoginFailedOn(pDataObject.getLastLoginFailedOn());
        }
        if (pDataObject.getLastLoginOn() != null)
        {
            setLastLoginOn(pDataObject.getLastLoginOn());
        }
        if (pDataObject.getPasswordUpdatedOn() != null)
        {
            setPasswordUpdatedOn(pDataObject.getPasswordUpdatedOn());
        }
    }
}
