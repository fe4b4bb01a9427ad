/*
 * A user row that hashes any newly set password before it is written and reads its group,
 * attribute and external group rows on demand. New rows are given an id from CONFIGURATION_SEQ,
 * the active flag "Y", the internal flag "N" and empty child lists. _beforeDML runs before each
 * insert or update and replaces a changed, non-null password with its hash, stamping the password
 * change time unless that was set too. fromDataObject and fromDataObjectPatch copy a password only
 * when the data object has one, so a null never clears the stored hash. Each child list getter
 * reads rows through its join definition in the current transaction the first time it is null.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGenDBRow;
import jaltenix.core.security.pojo.FlxUserDataObject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authc.credential.DefaultPasswordService;

/**
 * A ff.FLX_USER row with its group, attribute and external group rows. A password set on the row
 * is stored as its hash (Shiro's DefaultPasswordService).
 */
public class FlxUserDBRow extends FlxUserGenDBRow
{
    private static final long serialVersionUID = 1L;

    /**
     * One password service shared by every row, used only to hash passwords in _beforeDML.
     */
    private static final DefaultPasswordService sPasswordService = new DefaultPasswordService();

    /**
     * Null means not yet read; the matching getter reads the rows on first access.
     */
    private List<FlxUserGroupDBRow> mFdUserGroupDBRows = null;
    private List<FlxUserAttributeDBRow> mFdUserAttributeDBRows = null;
    private List<FlxUserExtGroupDBRow> mFdUserExtGroupDBRows = null;

    public FlxUserDBRow()
    {
        // made by the table def
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // Ids come from CONFIGURATION_SEQ, so new users get the next number of that sequence.
        setUserId(_nextSequenceNumber("CONFIGURATION_SEQ"));
        setIsActive("Y");
        setInternal("N");
        // Empty lists, not null, mark a new row as having no children, so the getters never query
        // the database for a row not yet stored.
        setFdUserGroupDBRows(new ArrayList<>());
        setFdUserAttributeDBRows(new ArrayList<>());
        setFdUserExtGroupDBRows(new ArrayList<>());
    }

    @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException
    {
        super._beforeDML(pDMLType, pTxn);
        // Deletes are skipped, and so is any write where the password was not changed, so an
        // already hashed value is not hashed again.
        if (pDMLType != DML_DELETE && isAttributeUpdated(PASSWORD_INDEX) && getPassword() != null)
        {
            setPassword(sPasswordService.encryptPassword(getPassword()));
            // A change time set by the caller is kept; otherwise the current time is used.
            if (!isAttributeUpdated(PASSWORDUPDATEDON_INDEX))
            {
                setPasswordUpdatedOn(new Timestamp(System.currentTimeMillis()));
            }
        }
    }

    @Override
    public void fromDataObject(FlxUserDataObject pDataObject)
    {
        super.fromDataObject(pDataObject);
        // Only a non-null password is copied, leaving an existing hash in place when the data
        // object carries none.
        if (pDataObject.getPassword() != null)
        {
            setPassword(pDataObject.getPassword());
        }
    }

    @Override
    public void fromDataObjectPatch(FlxUserDataObject pDataObject)
    {
        super.fromDataObjectPatch(pDataObject);
        if (pDataObject.getPassword() != null)
        {
            setPassword(pDataObject.getPassword());
        }
    }

    public FlexRowJoinDef<FlxUserDBRow, FlxUserGroupDBRow> getFdUserGroupJoinDef()
    {
        // Joins this row's USER_ID to the USER_ID of the child group rows; the name given matches
        // the FdUserGroupDBRows property.
        return new FlexRowJoinDef<FlxUserDBRow, FlxUserGroupDBRow>("FdUserGroupDBRows").parent(getDef(), USERID_INDEX)
            .child(FlxUserGroupDBRow.getTableDef(), FlxUserGroupDBRow.USERID_INDEX);
    }

    public FlexRowJoinDef<FlxUserDBRow, FlxUserAttributeDBRow> getFdUserAttributeJoinDef()
    {
        return new FlexRowJoinDef<FlxUserDBRow, FlxUserAttributeDBRow>("FdUserAttributeDBRows").parent(getDef(), USERID_INDEX)
            .child(FlxUserAttributeDBRow.getTableDef(), FlxUserAttributeDBRow.USERID_INDEX);
    }

    public FlexRowJoinDef<FlxUserDBRow, FlxUserExtGroupDBRow> getFdUserExtGroupJoinDef()
    {
        return new FlexRowJoinDef<FlxUserDBRow, FlxUserExtGroupDBRow>("FdUserExtGroupDBRows").parent(getDef(), USERID_INDEX)
            .child(FlxUserExtGroupDBRow.getTableDef(), FlxUserExtGroupDBRow.USERID_INDEX);
    }

    public void setFdUserGroupDBRows(List<FlxUserGroupDBRow> pRows)
    {
        mFdUserGroupDBRows = pRows;
    }

    public List<FlxUserGroupDBRow> getFdUserGroupDBRows() throws SQLException
    {
        if (mFdUserGroupDBRows == null)
        {
            // Relies on readChildRows to store the read rows into this row, since the field is
            // returned right after.
            new ReadJoinedDBRows<>(FlexTransaction.getCurrent(), this, getFdUserGroupJoinDef()).readChildRows();
        }
        return mFdUserGroupDBRows;
    }

    public void setFdUserAttributeDBRows(List<FlxUserAttributeDBRow> pRows)
    {
        mFdUserAttributeDBRows = pRows;
    }

    public List<FlxUserAttributeDBRow> getFdUserAttributeDBRows() throws SQLException
    {
        if (mFdUserAttributeDBRows == null)
        {
            // Same lazy read as for groups, through the attribute join definition.
            new ReadJoinedDBRows<>(FlexTransaction.getCurrent(), this, getFdUserAttributeJoinDef()).readChildRows();
        }
        return mFdUserAttributeDBRows;
    }

    public void setFdUserExtGroupDBRows(List<FlxUserExtGroupDBRow> pRows)
    {
        mFdUserExtGroupDBRows = pRows;
    }

    public List<FlxUserExtGroupDBRow> getFdUserExtGroupDBRows() throws SQLException
    {
        if (mFdUserExtGroupDBRows == null)
        {
            // Same lazy read as for groups, through the external group join definition.
            new ReadJoinedDBRows<>(FlexTransaction.getCurrent(), this, getFdUserExtGroupJoinDef()).readChildRows();
        }
        return mFdUserExtGroupDBRows;
    }
}
