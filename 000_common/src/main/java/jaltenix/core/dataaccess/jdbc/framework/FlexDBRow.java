/*
 * Holds one table row's values by attribute index, with a parallel flag per attribute that records
 * real changes. From these it builds INSERT, UPDATE and DELETE statements on the transaction's
 * connection. A row starts as new. FlexDBTable.select marks it loaded through _loaded, and a
 * successful insert also clears the new state. insert and update run in a fixed order: validators,
 * then _customValidate, _beforeDML, the specific _before hook, and then the audit columns, before
 * any SQL is sent. update writes only the attributes whose flags are set. Afterwards the flags are
 * cleared and the row is registered with the transaction.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One row of a table, its values held by attribute index. A row made by the table's createNewRow
 * or createRowInstance is new until inserted; rows read from the database are not. insert, update
 * and delete run the validators and the _before... hooks first; a single-column primary key left
 * empty is numbered from the table's sequence, and the audit columns CREATED_ON/BY, UPDATED_ON/BY
 * and VERSION_NUMBER are kept where the table has them (VERSION_NUMBER also guards updates
 * against lost changes).
 *
 * @param <R> the row class itself
 * @param <D> the data object class the row converts to and from
 */
public abstract class FlexDBRow<R extends FlexDBRow<R, D>, D> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Passed to _beforeDML so a single hook can tell insert, update and delete apart.
     */
    public static final int DML_INSERT = 1;
    public static final int DML_UPDATE = 2;
    public static final int DML_DELETE = 3;

    /**
     * Character rules for code and name attributes.
     */
    public enum AllowedCharValidations
    {
        /**
         * Whole-value matches: CODE allows only ASCII letters, digits, underscore, dot and hyphen.
         * NAME allows anything except <, >, double quote, backquote and backslash. An empty string
         * passes both.
         */
        CODE("[A-Za-z0-9_.\\-]*"),
        NAME("[^<>\"`\\\\]*");

        private final Pattern mPattern;

        AllowedCharValidations(String pRegex)
        {
            mPattern = Pattern.compile(pRegex);
        }

        public boolean isValid(String pValue)
        {
            return pValue == null || mPattern.matcher(pValue).matches();
        }
    }

    /** Longest text the small column of a small/large text pair holds. */
    public static final int SMALL_TEXT_MAX = 4000;

    /**
     * Unknown properties are ignored, so JSON holding more fields than pValueClass declares still
     * reads.
     */
    private static final ObjectMapper JSON_MAPPER =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Sized lazily by ensureValues to the table's column count, or replaced wholesale by _loaded.
     */
    protected Serializable[] mValues;
    /**
     * True for an attribute whose value really changed since load or since the last insert or
     * update. Only these attributes go into an UPDATE.
     */
    private boolean[] mChanged;
    /**
     * Starts true. _loaded and insert set it false, and while it is true update inserts instead.
     */
    private boolean mNew = true;
    private boolean mDeleted = false;

    public abstract FlexDBTable<R> getDef();

    public abstract D toDataObject() throws SQLException;

    public abstract void fromDataObject(D pDataObject) throws SQLException;

    /**
     * Copies only the non-null values of pDataObject.
     */
    public abstract void fromDataObjectPatch(D pDataObject) throws SQLException;

    /**
     * Lazily sizes both arrays to the table's column count, so every accessor can index them
     * without a prior load.
     */
    private void ensureValues()
    {
        if (mValues == null)
        {
            int size = getDef().getColumns().size();
            mValues = new Serializable[size];
            mChanged = new boolean[size];
        }
    }

    public Serializable getAttributeValue(int pIndex)
    {
        ensureValues();
        return mValues[pIndex];
    }

    public void setAttributeValue(int pIndex, Serializable pValue)
    {
        ensureValues();
        // The column converts the value first, so an equal value in another form (for example an
        // Integer for a Long column, if the column converts it) does not mark the attribute as
        // changed.
        Object value = getDef().getColumn(pIndex).convert(pValue);
        if (!Objects.equals(mValues[pIndex], value))
        {
            mValues[pIndex] = (Serializable) value;
            mChanged[pIndex] = true;
        }
    }

    void _loaded(Serializable[] pValues)
    {
        // The given array becomes the row's storage, and every changed flag starts false, so a
        // fresh read counts as unchanged.
        mValues = pValues;
        mChanged = new boolean[pValues.length];
        mNew = false;
    }

    public boolean isNew()
    {
        return mNew;
    }

    public boolean isAttributeUpdated(int pIndex)
    {
        ensureValues();
        return mChanged[pIndex];
    }

    public boolean isUpdated()
    {
        ensureValues();
        for (boolean changed : mChanged)
        {
            if (changed)
            {
                return true;
            }
        }
        return false;
    }

    // ================================================
    // Lifecycle hooks
    // ================================================

    /**
     * Called by the table's createNewRow: set defaults of a new row here.
     */
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        ensureValues();
    }

    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException
    {
    }

    public void _beforeInsert(FlexTransaction pTxn) throws SQLException
    {
    }

    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException
    {
    }

    public void _beforeDelete(FlexTransaction pTxn) throws SQLException
    {
    }

    /**
     * Called when the transaction that inserted or updated this row commits, before the commit.
     */
    public void _beforeCommit() throws SQLException
    {
    }

    /**
     * Checks beyond the validators, run before each insert and update.
     */
    public void _customValidate(FlexTransaction pTxn) throws SQLException
    {
    }

    protected void _defineAdditionalValidators(List<FlexRowValidator<R>> pAllValidators)
    {
    }

    @SuppressWarnings("unchecked")
    private void _validate(FlexTransaction pTxn) throws SQLException
    {
        List<FlexRowValidator<R>> validators = new ArrayList<>();
        _defineAdditionalValidators(validators);
        // The list is rebuilt on each call from _defineAdditionalValidators. The first validator
        // to throw stops the rest and _customValidate.
        for (FlexRowValidator<R> validator : validators)
        {
            validator.validate((R) this);
        }
        _customValidate(pTxn);
    }

    protected FlexRowValidator<R> _allowedCharValidator(int pIndex, AllowedCharValidations pValidation)
    {
        return row -> {
            Serializable value = row.getAttributeValue(pIndex);
            // The value is checked through toString, so non-text values are tested in their text
            // form. Null always passes.
            if (value != null && !pValidation.isValid(value.toString()))
            {
                throw new FlexValidationException("FDA-00004", getDef().getColumn(pIndex).getAttributeName(), value);
            }
        };
    }

    protected FlexRowValidator<R> _yesNoValidator(int pIndex)
    {
        return row -> {
            Serializable value = row.getAttributeValue(pIndex);
            // Only exactly "Y" or "N" pass, case-sensitive, while toBoolean accepts "y" too. Null
            // passes.
            if (value != null && !"Y".equals(value) && !"N".equals(value))
            {
                throw new FlexValidationException("FDA-00005", getDef().getColumn(pIndex).getAttributeName(), value);
            }
        };
    }

    /**
     * The next value of the named sequence of this row's schema.
     */
    protected Long _nextSequenceNumber(String pSequenceName) throws SQLException
    {
        // Uses the current transaction, not one passed in, so it needs a transaction already
        // current on the calling thread.
        return nextSequenceNumber(FlexTransaction.getCurrent(), pSequenceName);
    }

    private Long nextSequenceNumber(FlexTransaction pTxn, String pSequenceName) throws SQLException
    {
        String schema = getDef().getSchemaName();
        try (PreparedStatement ps = pTxn.getConnection().prepareStatement("SELECT nextval(?)"))
        {
            // Example: table ff.FLX_USER with sequence CONFIGURATION_SEQ gives
            // "ff.configuration_seq". With no schema, the name is lower-cased alone.
            ps.setString(1, (schema == null ? pSequenceName : schema + "." + pSequenceName).toLowerCase());
            try (ResultSet rs = ps.executeQuery())
            {
                // nextval always returns one row, so the result is read without checking next().
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    protected static boolean toBoolean(String pYesNo)
    {
        return "Y".equalsIgnoreCase(pYesNo);
    }

    protected static Boolean toBooleanObject(String pYesNo)
    {
        return pYesNo == null ? null : toBoolean(pYesNo);
    }

    /**
     * The JSON object text pJson as a map with values of pValueClass (Serializable or Object: plain
     * JSON values); null or blank text gives null.
     */
    protected static <V> Map<String, V> getJSONAsMap(String pJson, Class<V> pValueClass)
    {
        if (pJson == null || pJson.isBlank())
        {
            return null;
        }
        // Serializable is swapped for Object so Jackson yields plain JSON values (maps, lists,
        // strings, numbers, booleans). LinkedHashMap keeps the key order of the text.
        Class<?> valueClass = (pValueClass == Serializable.class) ? Object.class : pValueClass;
        try
        {
            return JSON_MAPPER.readValue(pJson, JSON_MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, valueClass));
        }
        catch (JsonProcessingException e)
        {
            throw new FlexFrameworkException(e);
        }
    }

    /**
     * The JSON array text pJson as a list of pElementClass; null or blank text gives null.
     */
    protected static <T> List<T> getJSONAsList(String pJson, Class<T> pElementClass)
    {
        if (pJson == null || pJson.isBlank())
        {
            return null;
        }
        // Same swap as in getJSONAsMap, so a list of Serializable holds plain JSON values.
        Class<?> elementClass = (pElementClass == Serializable.class) ? Object.class : pElementClass;
        try
        {
            return JSON_MAPPER.readValue(pJson, JSON_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, elementClass));
        }
        catch (JsonProcessingException e)
        {
            throw new FlexFrameworkException(e);
        }
    }

    /**
     * A text kept in a pair of columns: the small one when it fits, else the large one.
     */
    protected static String getLargeTextValue(Supplier<String> pSmall, Supplier<String> pLarge)
    {
        String small = pSmall.get();
        // setLargeTextValue leaves at most one column filled, so a non-null small value wins.
        return small != null ? small : pLarge.get();
    }

    /**
     * Stores pValue in the small column when it has at most SMALL_TEXT_MAX characters, else in
     * the large one; the other column is cleared.
     */
    protected static void setLargeTextValue(String pValue, Consumer<String> pSmall, Consumer<String> pLarge)
    {
        // Example: 4000 characters go to the small column and the large one is set to null; 4001
        // characters go to the large one and the small one is cleared. Null clears both.
        boolean small = pValue == null || pValue.length() <= SMALL_TEXT_MAX;
        pSmall.accept(small ? pValue : null);
        pLarge.accept(small ? null : pValue);
    }

    // ================================================
    // DML
    // ================================================

    private void setAudit(String pColumnName, Serializable pValue, boolean pOnlyIfEmpty)
    {
        int index = getDef().getColumnIndex(pColumnName);
        // Missing audit columns (index -1) are skipped. pOnlyIfEmpty keeps a value the caller
        // already set on insert. Going through setAttributeValue flags the column, so update
        // writes it.
        if (index >= 0 && (!pOnlyIfEmpty || mValues[index] == null))
        {
            setAttributeValue(index, pValue);
        }
    }

    private Serializable currentUser(String pColumnName)
    {
        int index = getDef().getColumnIndex(pColumnName);
        if (index < 0)
        {
            return null;
        }
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        // A numeric user column gets the internal id and any other gets the user name. Without a
        // profile both are null, which leaves the column unset.
        if (getDef().getColumn(index) instanceof FlexLongDBColumn)
        {
            return profile == null ? null : profile.getUserInternalId();
        }
        return profile == null ? null : profile.getUserName();
    }

    public void insert(FlexTransaction pTxn) throws SQLException
    {
        ensureValues();
        FlexDBTable<R> def = getDef();
        int[] pk = def.getPrimaryKeyIndexes();
        // Only a single-column key that is empty and a FlexLongDBColumn gets a sequence number. It
        // is drawn before validation, so validators see it, and a failed validation still uses up
        // the number.
        if (pk.length == 1 && mValues[pk[0]] == null && def.getColumn(pk[0]) instanceof FlexLongDBColumn)
        {
            setAttributeValue(pk[0], nextSequenceNumber(pTxn, def.getSequenceName()));
        }
        _validate(pTxn);
        _beforeDML(DML_INSERT, pTxn);
        _beforeInsert(pTxn);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Audit values are filled after the hooks, so hooks and validators of a fresh row see
        // these columns empty unless the caller set them.
        setAudit("CREATED_ON", now, true);
        setAudit("UPDATED_ON", now, true);
        setAudit("CREATED_BY", currentUser("CREATED_BY"), true);
        setAudit("UPDATED_BY", currentUser("UPDATED_BY"), true);
        setAudit("VERSION_NUMBER", 1L, true);

        List<FlexDBColumn> columns = def.getColumns();
        StringBuilder names = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        List<Integer> bound = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++)
        {
            // Null attributes are left out of the statement, so the database's column defaults
            // apply to them. Example: only attributes 0 and 2 set gives "(C0, C2) VALUES (?, ?)".
            if (mValues[i] != null)
            {
                names.append(bound.isEmpty() ? "" : ", ").append(columns.get(i).getName());
                markers.append(bound.isEmpty() ? "?" : ", ?");
                bound.add(i);
            }
        }
        String sql = "INSERT INTO " + def.getTableName() + " (" + names + ") VALUES (" + markers + ")";
        try (PreparedStatement ps = pTxn.getConnection().prepareStatement(sql))
        {
            int position = 1;
            for (int i : bound)
            {
                columns.get(i).bind(ps, position++, mValues[i]);
            }
            ps.executeUpdate();
        }
        mNew = false;
        // Clears every changed flag, so an update right after the insert sends nothing unless
        // attributes are set again.
        mChanged = new boolean[mValues.length];
        pTxn.registerChangedRow(this);
    }

    public void update(FlexTransaction pTxn) throws SQLException
    {
        update(pTxn, false);
    }

    /**
     * Updates the row even when none of its attributes changed (its UPDATED_ON/BY and
     * VERSION_NUMBER move on).
     */
    public void forceUpdate(FlexTransaction pTxn) throws SQLException
    {
        update(pTxn, true);
    }

    /**
     * Writes the changed attributes. pChildRowsChanged makes a row whose own attributes did not
     * change still count as updated (its UPDATED_ON/BY and VERSION_NUMBER move on).
     */
    public void update(FlexTransaction pTxn, boolean pChildRowsChanged) throws SQLException
    {
        // Calling update on a new row inserts it, so callers can use update for both cases.
        if (mNew)
        {
            insert(pTxn);
            return;
        }
        // Without changes or a force, no validators, hooks, audit columns or SQL run.
        if (!isUpdated() && !pChildRowsChanged)
        {
            return;
        }
        FlexDBTable<R> def = getDef();
        _validate(pTxn);
        _beforeDML(DML_UPDATE, pTxn);
        _beforeUpdate(pTxn);
        setAudit("UPDATED_ON", new Timestamp(System.currentTimeMillis()), false);
        setAudit("UPDATED_BY", currentUser("UPDATED_BY"), false);
        int versionIndex = def.getColumnIndex("VERSION_NUMBER");
        Serializable version = versionIndex < 0 ? null : mValues[versionIndex];
        if (version != null)
        {
            // Optimistic locking: the old value in version goes into the WHERE clause, and the new
            // one is SET. Example: a row read with version 3 writes 4 WHERE VERSION_NUMBER = 3.
            setAttributeValue(versionIndex, ((Number) version).longValue() + 1);
        }

        List<FlexDBColumn> columns = def.getColumns();
        StringBuilder sql = new StringBuilder("UPDATE ").append(def.getTableName()).append(" SET ");
        List<Integer> bound = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++)
        {
            if (mChanged[i])
            {
                sql.append(bound.isEmpty() ? "" : ", ").append(columns.get(i).getName()).append(" = ?");
                bound.add(i);
            }
        }
        // Only reached when nothing changed and the table has none of the audit columns that would
        // have been flagged above.
        if (bound.isEmpty())
        {
            return;
        }
        appendKeyWhere(sql);
        if (version != null)
        {
            sql.append(" AND ").append(columns.get(versionIndex).getName()).append(" = ?");
        }
        int count;
        try (PreparedStatement ps = pTxn.getConnection().prepareStatement(sql.toString()))
        {
            int position = 1;
            for (int i : bound)
            {
                columns.get(i).bind(ps, position++, mValues[i]);
            }
            position = bindKey(ps, position);
            if (version != null)
            {
                columns.get(versionIndex).bind(ps, position, version);
            }
            count = ps.executeUpdate();
        }
        // No row with the old version means another transaction changed or deleted the row since
        // it was read. Without a VERSION_NUMBER column, a zero count passes silently.
        if (count == 0 && version != null)
        {
            throw new FlexValidationException("FDA-00003", def.getTableName());
        }
        mChanged = new boolean[mValues.length];
        pTxn.registerChangedRow(this);
    }

    public void delete(FlexTransaction pTxn) throws SQLException
    {
        // A never-inserted row has nothing to delete, and mDeleted stops a second DELETE. No
        // validators run for delete, and the version is not checked.
        if (mNew || mDeleted)
        {
            return;
        }
        _beforeDML(DML_DELETE, pTxn);
        _beforeDelete(pTxn);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(getDef().getTableName());
        appendKeyWhere(sql);
        try (PreparedStatement ps = pTxn.getConnection().prepareStatement(sql.toString()))
        {
            bindKey(ps, 1);
            ps.executeUpdate();
        }
        mDeleted = true;
    }

    private void appendKeyWhere(StringBuilder pSql)
    {
        int[] pk = getDef().getPrimaryKeyIndexes();
        // Key columns are named in getPrimaryKeyIndexes order, which bindKey follows when binding.
        // Example: a key (A, B) gives " WHERE A = ? AND B = ?".
        for (int i = 0; i < pk.length; i++)
        {
            pSql.append(i == 0 ? " WHERE " : " AND ").append(getDef().getColumn(pk[i]).getName()).append(" = ?");
        }
    }

    private int bindKey(PreparedStatement pStatement, int pPosition) throws SQLException
    {
        int position = pPosition;
        for (int index : getDef().getPrimaryKeyIndexes())
        {
            getDef().getColumn(index).bind(pStatement, position++, mValues[index]);
        }
        return position;
    }

    @Override
    public String toString()
    {
        ensureValues();
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        List<FlexDBColumn> columns = getDef().getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            // Leaves out null values and any column whose name contains PASSWORD or HASH in any
            // case, so those values stay out of the text.
            if (mValues[i] != null && !columns.get(i).getName().toUpperCase().contains("PASSWORD")
                && !columns.get(i).getName().toUpperCase().contains("HASH"))
            {
                sb.append(columns.get(i).getAttributeName()).append('=').append(mValues[i]).append(';');
            }
        }
        return sb.append(']').toString();
    }
}
