/*
 * Gives typed access to the twelve attributes of a ff.FLX_USER_TOKEN row and converts between that
 * row and FlxUserTokenDataObject. Each accessor reads or writes one slot of the inherited
 * attribute store at a fixed index that matches the column position in FlxUserTokenTableDef.
 * IsActive is held as a string in the row and as a Boolean on the data object; it is converted
 * with toBooleanObject when read and with FlexDataAccessUtils.booleanToYesNoString when written.
 * The conversions are asymmetric: toDataObject copies eleven attributes, while the two inbound
 * methods write at most six.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_TOKEN row and their conversion to and from FlxUserTokenDataObject.
 */
public abstract class FlxUserTokenGenDBRow extends FlexDBRow<FlxUserTokenDBRow, FlxUserTokenDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each index is the column's position in FlxUserTokenTableDef, and each name is the attribute
     * name given there; keep the two in step when columns change.
     */
    public static final int FDUSERTOKENID_INDEX = 0;
    public static final String FDUSERTOKENID_NAME = "FdUserTokenId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int TOKENNAME_INDEX = 2;
    public static final String TOKENNAME_NAME = "TokenName";
    public static final int TOKENHASH_INDEX = 3;
    public static final String TOKENHASH_NAME = "TokenHash";
    public static final int TOKENEXPIRATIONDATE_INDEX = 4;
    public static final String TOKENEXPIRATIONDATE_NAME = "TokenExpirationDate";
    public static final int ISACTIVE_INDEX = 5;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int LASTACCESSEDON_INDEX = 6;
    public static final String LASTACCESSEDON_NAME = "LastAccessedOn";
    public static final int LASTACCESSEDORIGIN_INDEX = 7;
    public static final String LASTACCESSEDORIGIN_NAME = "LastAccessedOrigin";
    public static final int CREATEDON_INDEX = 8;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 9;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 10;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 11;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Static access to the table definition for callers without a row; getDef returns the same
     * singleton from an instance.
     */
    public static FlxUserTokenTableDef getTableDef()
    {
        return FlxUserTokenTableDef.singleton();
    }

    @Override
    public FlxUserTokenTableDef getDef()
    {
        return FlxUserTokenTableDef.singleton();
    }

    public Long getFdUserTokenId()
    {
        return (Long) getAttributeValue(FDUSERTOKENID_INDEX);
    }

    public void setFdUserTokenId(Long pFdUserTokenId)
    {
        setAttributeValue(FDUSERTOKENID_INDEX, pFdUserTokenId);
    }

    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public String getTokenName()
    {
        return (String) getAttributeValue(TOKENNAME_INDEX);
    }

    public void setTokenName(String pTokenName)
    {
        setAttributeValue(TOKENNAME_INDEX, pTokenName);
    }

    /**
     * TokenHash is only reachable through this getter and its setter; the data object conversions
     * in this class neither read nor write it.
     */
    public String getTokenHash()
    {
        return (String) getAttributeValue(TOKENHASH_INDEX);
    }

    public void setTokenHash(String pTokenHash)
    {
        setAttributeValue(TOKENHASH_INDEX, pTokenHash);
    }

    public Timestamp getTokenExpirationDate()
    {
        return (Timestamp) getAttributeValue(TOKENEXPIRATIONDATE_INDEX);
    }

    public void setTokenExpirationDate(Timestamp pTokenExpirationDate)
    {
        setAttributeValue(TOKENEXPIRATIONDATE_INDEX, pTokenExpirationDate);
    }

    /**
     * Holds the stored string form of the flag; use the data object for the Boolean form.
     */
    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public Timestamp getLastAccessedOn()
    {
        return (Timestamp) getAttributeValue(LASTACCESSEDON_INDEX);
    }

    public void setLastAccessedOn(Timestamp pLastAccessedOn)
    {
        setAttributeValue(LASTACCESSEDON_INDEX, pLastAccessedOn);
    }

    public String getLastAccessedOrigin()
    {
        return (String) getAttributeValue(LASTACCESSEDORIGIN_INDEX);
    }

    public void setLastAccessedOrigin(String pLastAccessedOrigin)
    {
        setAttributeValue(LASTACCESSEDORIGIN_INDEX, pLastAccessedOrigin);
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
     * Creates a new data object on every call and copies every attribute except TokenHash.
     * IsActive goes through the inherited toBooleanObject to become a Boolean.
     */
    @Override
    public FlxUserTokenDataObject toDataObject()
    {
        FlxUserTokenDataObject dobj = new FlxUserTokenDataObject();
        dobj.setFdUserTokenId(getFdUserTokenId());
        dobj.setUserId(getUserId());
        dobj.setTokenName(getTokenName());
        dobj.setTokenExpirationDate(getTokenExpirationDate());
        dobj.setIsActive(toBooleanObject(getIsActive()));
        dobj.setLastAccessedOn(getLastAccessedOn());
        dobj.setLastAccessedOrigin(getLastAccessedOrigin());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Writes only six attributes: UserId, TokenName, TokenExpirationDate, IsActive, LastAccessedOn
     * and LastAccessedOrigin. The id, TokenHash and all four audit columns stay as they are. Nulls
     * on the data object overwrite the matching row values.
     */
    @Override
    public void fromDataObject(FlxUserTokenDataObject pDataObject)
    {
        setUserId(pDataObject.getUserId());
        setTokenName(pDataObject.getTokenName());
        setTokenExpirationDate(pDataObject.getTokenExpirationDate());
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        setLastAccessedOn(pDataObject.getLastAccessedOn());
        setLastAccessedOrigin(pDataObject.getLastAccessedOrigin());
    }

    /**
     * Writes a field only when it is non-null on the data object, so null leaves the column
     * unchanged. A Boolean.FALSE IsActive is still non-null, so a patch can switch a token to
     * inactive; a null IsActive keeps the stored flag. Like fromDataObject, the patch never
     * touches the id, TokenHash or the audit columns.
     */
    @Override
    public void fromDataObjectPatch(FlxUserTokenDataObject pDataObject)
    {
        if (pDataObject.getUserId() != null)
        {
            setUserId(pDataObject.getUserId());
        }
        if (pDataObject.getTokenName() != null)
        {
            setTokenName(pDataObject.getTokenName());
        }
        if (pDataObject.getTokenExpirationDate() != null)
        {
            setTokenExpirationDate(pDataObject.getTokenExpirationDate());
        }
        if (pDataObject.getIsActive() != null)
        {
            setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        }
        if (pDataObject.getLastAccessedOn() != null)
        {
            setLastAccessedOn(pDataObject.getLastAccessedOn());
        }
        if (pDataObject.getLastAccessedOrigin() != null)
        {
            setLastAccessedOrigin(pDataObject.getLastAccessedOrigin());
        }
    }
}
