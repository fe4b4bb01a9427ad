/*
 * Typed accessors over one css.ENVIRONMENT_PROPERTY row, where each getter or setter reads or
 * writes one slot of the inherited attribute store by a fixed index. That index matches the column
 * position declared in EnvironmentPropertyTableDef, and both getTableDef and getDef return that
 * one shared definition. Three protected helpers convert property values between stored text and
 * typed values, driven by a DataTypeEnum. fromStringToSerializable parses stored text,
 * convertAndValidateAsPerDataType coerces caller input and can throw when it does not fit the
 * type, and fromSerializableToString renders a value back to text. With the multiselect flag set,
 * each helper works element by element over a JSON array or a collection.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Attributes of a css.ENVIRONMENT_PROPERTY row.
 */
public abstract class EnvironmentPropertyGenDBRow extends FlexDBRow<EnvironmentPropertyDBRow, EnvironmentPropertyDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant must equal the position given to the matching column in
     * EnvironmentPropertyTableDef's constructor. The getters cast whatever sits at that index to
     * the column's Java type, so the two lists have to stay in step.
     */
    public static final int ENVIRONMENTPROPERTYID_INDEX = 0;
    /**
     * Each _NAME string equals the attribute name passed as the last argument of the matching
     * column in the table definition.
     */
    public static final String ENVIRONMENTPROPERTYID_NAME = "EnvironmentPropertyId";
    public static final int ENVIRONMENTID_INDEX = 1;
    public static final String ENVIRONMENTID_NAME = "EnvironmentId";
    public static final int PROPERTYCODE_INDEX = 2;
    public static final String PROPERTYCODE_NAME = "PropertyCode";
    public static final int PROPERTYVALUESMALL_INDEX = 3;
    public static final String PROPERTYVALUESMALL_NAME = "PropertyValueSmall";
    public static final int PROPERTYVALUELARGE_INDEX = 4;
    public static final String PROPERTYVALUELARGE_NAME = "PropertyValueLarge";
    public static final int CREDENTIALID_INDEX = 5;
    public static final String CREDENTIALID_NAME = "CredentialId";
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

    public static EnvironmentPropertyTableDef getTableDef()
    {
        return EnvironmentPropertyTableDef.singleton();
    }

    @Override
    public EnvironmentPropertyTableDef getDef()
    {
        return EnvironmentPropertyTableDef.singleton();
    }

    public Long getEnvironmentPropertyId()
    {
        return (Long) getAttributeValue(ENVIRONMENTPROPERTYID_INDEX);
    }

    public void setEnvironmentPropertyId(Long pEnvironmentPropertyId)
    {
        setAttributeValue(ENVIRONMENTPROPERTYID_INDEX, pEnvironmentPropertyId);
    }

    public Long getEnvironmentId()
    {
        return (Long) getAttributeValue(ENVIRONMENTID_INDEX);
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        setAttributeValue(ENVIRONMENTID_INDEX, pEnvironmentId);
    }

    public String getPropertyCode()
    {
        return (String) getAttributeValue(PROPERTYCODE_INDEX);
    }

    public void setPropertyCode(String pPropertyCode)
    {
        setAttributeValue(PROPERTYCODE_INDEX, pPropertyCode);
    }

    public String getPropertyValueSmall()
    {
        return (String) getAttributeValue(PROPERTYVALUESMALL_INDEX);
    }

    public void setPropertyValueSmall(String pPropertyValueSmall)
    {
        setAttributeValue(PROPERTYVALUESMALL_INDEX, pPropertyValueSmall);
    }

    public String getPropertyValueLarge()
    {
        return (String) getAttributeValue(PROPERTYVALUELARGE_INDEX);
    }

    public void setPropertyValueLarge(String pPropertyValueLarge)
    {
        setAttributeValue(PROPERTYVALUELARGE_INDEX, pPropertyValueLarge);
    }

    public Long getCredentialId()
    {
        return (Long) getAttributeValue(CREDENTIALID_INDEX);
    }

    public void setCredentialId(Long pCredentialId)
    {
        setAttributeValue(CREDENTIALID_INDEX, pCredentialId);
    }

    /**
     * IsActive is held as a String, matching the CHAR column at index 6, not as a Boolean.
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
     * CreatedOn, CreatedBy, UpdatedOn and UpdatedBy have getters only in this class; no setter for
     * them is declared here.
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

    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }

    /**
     * The stored text of a property value as a value of pDataType (a list of them when
     * pMultiselect; the text is then a JSON array).
     */
    protected Serializable fromStringToSerializable(DataTypeEnum pDataType, boolean pMultiselect, String pValue)
    {
        // Null text returns null before the type default or JSON parsing is reached, so a missing
        // value never turns into an empty list.
        if (pValue == null)
        {
            return null;
        }
        // A null data type falls back to String, the same default convertSingle uses.
        DataTypeEnum dataType = pDataType == null ? DataTypeEnum.String : pDataType;
        if (pMultiselect)
        {
            ArrayList<Serializable> values = new ArrayList<>();
            // In multiselect mode the whole text must be a JSON array, or the JSONArray
            // constructor throws. Each element is turned back into its string form and parsed by
            // the same dataType.fromString used for a single value. For example, "[\"1\",null]"
            // yields a two-entry list: the first entry parsed from "1", the second null.
            JSONArray array = new JSONArray(pValue);
            for (int i = 0; i < array.length(); i++)
            {
                // JSON null elements become null entries instead of being parsed, which keeps list
                // positions aligned with the stored array.
                values.add(array.isNull(i) ? null : dataType.fromString(array.get(i).toString()));
            }
            return values;
        }
        return dataType.fromString(pValue);
    }

    /**
     * pValue as a value of pDataType (a list of them when pMultiselect); throws when it is not one.
     */
    protected Serializable convertAndValidateAsPerDataType(DataTypeEnum pDataType, boolean pMultiselect, Serializable pValue)
    {
        if (pValue == null)
        {
            return null;
        }
        if (pMultiselect)
        {
            // A Collection is iterated as given. Any other value is read as JSON array text
            // through its toString, so the String "[1,2]" becomes a list of the two numbers before
            // each is converted.
            Collection<?> items = pValue instanceof Collection<?> c ? c : new JSONArray(pValue.toString()).toList();
            ArrayList<Serializable> values = new ArrayList<>();
            for (Object item : items)
            {
                // Null items stay null, so the output list has the same length and order as the
                // input.
                values.add(item == null ? null : convertSingle(pDataType, (Serializable) item));
            }
            return values;
        }
        return convertSingle(pDataType, pValue);
    }

    /**
     * Dispatches on the data type. Boolean, Integer and Long throw on input that is not such a
     * value. Date and TimeStamp accept a Date or an epoch-millisecond Number and otherwise defer
     * to the enum's own parser. Every other type reduces to toString.
     */
    private static Serializable convertSingle(DataTypeEnum pDataType, Serializable pValue)
    {
        DataTypeEnum dataType = pDataType == null ? DataTypeEnum.String : pDataType;
        switch (dataType)
        {
            case Boolean:
                // A Boolean passes through unchanged; text goes to toBooleanStrict, which accepts
                // only true or false.
                return pValue instanceof Boolean ? pValue : toBooleanStrict(pValue.toString());
            case Integer:
                // A Number goes through BigDecimal.intValueExact, so 3.0 gives 3, while 3.5 or
                // 3000000000 throws ArithmeticException instead of being truncated. Text is
                // trimmed and parsed, so " 42 " gives 42 and "4.2" throws NumberFormatException.
                return pValue instanceof Number n ? Integer.valueOf(new BigDecimal(n.toString()).intValueExact()) : Integer.valueOf(pValue.toString().trim());
            case Long:
                // Same rule as Integer, with the range of long: 7.0 gives 7L and 7.5 throws.
                return pValue instanceof Number n ? Long.valueOf(new BigDecimal(n.toString()).longValueExact()) : Long.valueOf(pValue.toString().trim());
            case Date:
                // A Date is copied into a new Date with the same millisecond time, so the caller's
                // instance is never returned. A Number is taken as epoch milliseconds, so 0 gives
                // the epoch instant and any fraction is dropped by longValue.
                return pValue instanceof Date d ? new Date(d.getTime()) : pValue instanceof Number n ? new Date(n.longValue()) : dataType.fromString(pValue.toString());
            case TimeStamp:
                // A Timestamp input is also a Date, so it is rebuilt from getTime, and precision
                // finer than a millisecond is lost.
                return pValue instanceof Date d ? new Timestamp(d.getTime()) : pValue instanceof Number n ? new Timestamp(n.longValue()) : dataType.fromString(pValue.toString());
            default:
                // String, and any type without its own case, stores the value's toString.
                return pValue.toString();
        }
    }

    /**
     * Boolean.valueOf alone would map any other text to false. Here "yes" or an empty string
     * throws IllegalArgumentException carrying the input instead, while " TRUE " still gives true.
     */
    private static Boolean toBooleanStrict(String pValue)
    {
        if ("true".equalsIgnoreCase(pValue.trim()) || "false".equalsIgnoreCase(pValue.trim()))
        {
            return Boolean.valueOf(pValue.trim());
        }
        throw new IllegalArgumentException(pValue);
    }

    /**
     * The text a property value is stored as (dates as epoch milliseconds; lists as a JSON array).
     */
    protected String fromSerializableToString(DataTypeEnum pDataType, boolean pMultiselect, Serializable pValue)
    {
        if (pValue == null)
        {
            return null;
        }
        // A value becomes a JSON array only when multiselect is set and the value is a Collection.
        // A collection without the flag, or a non-collection with it, falls through to toText.
        if (pMultiselect && pValue instanceof Collection<?> items)
        {
            JSONArray array = new JSONArray();
            for (Object item : items)
            {
                // JSONObject.NULL keeps a null element as JSON null, so fromStringToSerializable
                // restores it at the same position. Every other item is stored as a string, so a
                // list of 5L and null gives ["5",null].
                array.put(item == null ? JSONObject.NULL : toText((Serializable) item));
            }
            return array.toString();
        }
        return toText(pValue);
    }

    private static String toText(Serializable pValue)
    {
        // Any Date, Timestamp included, is written as its millisecond count, so the epoch instant
        // becomes "0"; everything else uses toString.
        return pValue instanceof Date d ? String.valueOf(d.getTime()) : pValue.toString();
    }
}
