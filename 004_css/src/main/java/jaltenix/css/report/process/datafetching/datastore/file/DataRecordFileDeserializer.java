/*
 * Rebuilds a DataRecord tree from the JSON that DataRecordFileSerializer writes. The step keys of
 * records and of child groups are looked up in the map given to the constructor, so it must be the
 * same map the serializer filled, and an unknown key raises an IOException. Field values are
 * rebuilt from their type tags, and a field gets a display value only when its stored array has a
 * fourth element.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Reads back what DataRecordFileSerializer wrote, with the steps taken from the shared step cache.
 */
public class DataRecordFileDeserializer extends StdDeserializer<DataRecord>
{
    private static final long serialVersionUID = 2384146052418335510L;

    private final transient Map<String, BaseModuleStep> mModuleStepCache;

    public DataRecordFileDeserializer(Map<String, BaseModuleStep> pModuleStepCache)
    {
        super(DataRecord.class);
        mModuleStepCache = pModuleStepCache;
    }

    @Override
    public DataRecord deserialize(JsonParser pParser, DeserializationContext pContext) throws IOException
    {
        // The whole record, children included, is read as a tree before it is converted.
        JsonNode node = pParser.readValueAsTree();
        return toDataRecord(node);
    }

    private DataRecord toDataRecord(JsonNode pNode) throws IOException
    {
        DataRecord record = new DataRecord(getStep(pNode.get(DataRecordFileSerializer.STEP).asText()));

        List<DataRecord.DataRecordField> fields = new ArrayList<>();
        for (JsonNode fieldNode : pNode.get(DataRecordFileSerializer.FIELDS))
        {
            // Each field array is [name, type tag, value] with an optional display value; for
            // example ["AMT","BD","1.50","1.5 USD"] gives the BigDecimal 1.50 with display "1.5
            // USD".
            DataRecord.DataRecordField field = record.newField(fieldNode.get(0).asText(),
                    readValue(fieldNode.get(1).asText(), fieldNode.get(2)));
            if (fieldNode.size() > 3)
            {
                field.setDisplayValue(fieldNode.get(3).asText());
            }
            fields.add(field);
        }
        record.setRecordFields(fields);

        JsonNode children = pNode.get(DataRecordFileSerializer.CHILDREN);
        // The serializer leaves out "c" when a record has no children, so a missing node means
        // there are none.
        if (children != null)
        {
            for (JsonNode childGroup : children)
            {
                BaseModuleStep childStep = getStep(childGroup.get(DataRecordFileSerializer.STEP).asText());
                List<DataRecord> childRecords = new ArrayList<>();
                for (JsonNode childNode : childGroup.get(DataRecordFileSerializer.RECORDS))
                {
                    // Child records are rebuilt recursively and attached per step, in stored
                    // order.
                    childRecords.add(toDataRecord(childNode));
                }
                record.addChildRecords(childStep, childRecords);
            }
        }
        return record;
    }

    private BaseModuleStep getStep(String pKey) throws IOException
    {
        BaseModuleStep step = mModuleStepCache.get(pKey);
        if (step == null)
        {
            throw new IOException("Unknown module step " + pKey + " in stored records");
        }
        return step;
    }

    private Serializable readValue(String pType, JsonNode pValue)
    {
        return switch (pType)
        {
        case "N" -> null;
        case "S" -> pValue.asText();
        case "I" -> pValue.intValue();
        case "L" -> pValue.longValue();
        case "BD" -> new BigDecimal(pValue.asText());
        case "BI" -> new BigInteger(pValue.asText());
        case "D" -> pValue.doubleValue();
        case "F" -> pValue.floatValue();
        case "B" -> pValue.booleanValue();
        case "TS" -> Timestamp.valueOf(pValue.asText());
        case "SD" -> new java.sql.Date(pValue.longValue());
        case "DT" -> new Date(pValue.longValue());
        // "J" values are Base64 text of Java-serialized bytes, turned back into the object.
        case "J" -> SerializationUtils.deserialize(Base64.getDecoder().decode(pValue.asText()));
        default -> throw new IllegalStateException("Unknown value type " + pType);
        };
    }

    /**
     * What DataRecordField.getStringValue shows for a raw value without a display value.
     */
    /* default */ static String defaultStringValue(Serializable pValue)
    {
        // Strips trailing zeros and avoids exponent notation: BigDecimal 1.500 gives "1.5", Double
        // 1.0E10 gives "10000000000", and Float 0.1f goes through its own short decimal text "0.1"
        // rather than its wider binary value. Non-finite doubles such as NaN fall through to
        // toString. The serializer only calls this for non-null values.
        if (pValue instanceof BigDecimal bdValue)
            return bdValue.stripTrailingZeros().toPlainString();
        else if (pValue instanceof Double dblValue && Double.isFinite(dblValue))
            return BigDecimal.valueOf(dblValue).stripTrailingZeros().toPlainString();
        else if (pValue instanceof Float floatValue)
            return new BigDecimal(Float.toString(floatValue)).stripTrailingZeros().toPlainString();
        return pValue.toString();
    }
}
