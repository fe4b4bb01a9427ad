/*
 * Turns one DataRecord into a JSON object and recurses into its children with the same generator,
 * so a whole record tree becomes one object. A record looks like
 * {"s":"A","f":[["ID","I",5],["NAME","S","x","X shown"]],"c":[{"s":"B","r":[...]}]}, using the
 * short keys the deserializer reads. A step key is assigned on first use and stays the same for as
 * long as the map lives, so the map must outlive every record written with it and be handed to the
 * deserializer.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Writes a DataRecord as compact JSON: its step key, every raw field (also those without a field
 * definition, such as join-key aliases) with the value's type, its display value, and its child
 * records grouped by step. Steps are not written; their key is put into the shared step cache, from
 * which DataRecordFileDeserializer takes them back.
 */
public class DataRecordFileSerializer extends StdSerializer<DataRecord>
{
    private static final long serialVersionUID = -3581140733466205527L;

    /* default */ static final String STEP = "s";
    /* default */ static final String FIELDS = "f";
    /* default */ static final String CHILDREN = "c";
    /* default */ static final String RECORDS = "r";

    /**
     * Step key to step object; this class fills it and the deserializer reads it, and key lookup
     * here runs under its lock.
     */
    private final transient Map<String, BaseModuleStep> mModuleStepCache;

    public DataRecordFileSerializer(Map<String, BaseModuleStep> pModuleStepCache)
    {
        super(DataRecord.class);
        mModuleStepCache = pModuleStepCache;
    }

    @Override
    public void serialize(DataRecord pRecord, JsonGenerator pGenerator, SerializerProvider pProvider) throws IOException
    {
        pGenerator.writeStartObject();
        pGenerator.writeStringField(STEP, getStepKey(pRecord.getStep()));

        pGenerator.writeArrayFieldStart(FIELDS);
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            pGenerator.writeStartArray();
            pGenerator.writeString(field.name());
            writeValue(field.value(), pGenerator);
            // The display value is only kept when it differs from what the raw value shows.
            String display = field.getStringValue();
            // For a BigDecimal 1.500, a display of "1.5" equals the default and is dropped, while
            // "1.5 USD" is written as a fourth element; a null value never gets a display element.
            if (field.value() != null && !display.equals(DataRecordFileDeserializer.defaultStringValue(field.value())))
            {
                pGenerator.writeString(display);
            }
            pGenerator.writeEndArray();
        }
        pGenerator.writeEndArray();

        // The "c" key is left out entirely for a record with no children, which the deserializer
        // reads as none.
        if (!pRecord.getChildRecords().isEmpty())
        {
            pGenerator.writeArrayFieldStart(CHILDREN);
            for (Map.Entry<BaseModuleStep, List<DataRecord>> children : pRecord.getChildRecords().entrySet())
            {
                pGenerator.writeStartObject();
                pGenerator.writeStringField(STEP, getStepKey(children.getKey()));
                pGenerator.writeArrayFieldStart(RECORDS);
                for (DataRecord child : children.getValue())
                {
                    // Children go through this same method, so nested records of any depth share
                    // one layout.
                    serialize(child, pGenerator, pProvider);
                }
                pGenerator.writeEndArray();
                pGenerator.writeEndObject();
            }
            pGenerator.writeEndArray();
        }
        pGenerator.writeEndObject();
    }

    /**
     * The key is the step code, or code#n when another step object already uses the code.
     */
    private String getStepKey(BaseModuleStep pStep)
    {
        // Lookup and insert run under the map's lock, so two calls through this method cannot give
        // two different steps the same key.
        synchronized (mModuleStepCache)
        {
            // Steps are matched by identity, not by equals, through a linear scan of the map, so
            // an object already keyed gets the same key each time.
            for (Map.Entry<String, BaseModuleStep> entry : mModuleStepCache.entrySet())
            {
                if (entry.getValue() == pStep)
                {
                    return entry.getKey();
                }
            }
            String key = pStep.getCode();
            int n = 1;
            // Picks the first free suffix: with "A" taken, a second step object coded A becomes
            // "A#1" and a third "A#2".
            while (mModuleStepCache.containsKey(key))
            {
                key = pStep.getCode() + "#" + n++;
            }
            mModuleStepCache.put(key, pStep);
            return key;
        }
    }

    /**
     * Writes the type tag and the value.
     */
    private void writeValue(Serializable pValue, JsonGenerator pGenerator) throws IOException
    {
        // Null is written as the tag "N" followed by JSON null, so the field array still has three
        // elements.
        if (pValue == null)
        {
            pGenerator.writeString("N");
            pGenerator.writeNull();
        }
        else if (pValue instanceof String s)
        {
            pGenerator.writeString("S");
            pGenerator.writeString(s);
        }
        else if (pValue instanceof Integer i)
        {
            pGenerator.writeString("I");
            pGenerator.writeNumber(i);
        }
        else if (pValue instanceof Long l)
        {
            pGenerator.writeString("L");
            pGenerator.writeNumber(l);
        }
        else if (pValue instanceof BigDecimal bd)
        {
            pGenerator.writeString("BD");
            // BigDecimal and BigInteger are written as text, so every digit and the BigDecimal
            // scale come back exactly; 1.50 stays 1.50.
            pGenerator.writeString(bd.toString());
        }
        else if (pValue instanceof BigInteger bi)
        {
            pGenerator.writeString("BI");
            pGenerator.writeString(bi.toString());
        }
        else if (pValue instanceof Double d)
        {
            pGenerator.writeString("D");
            pGenerator.writeNumber(d);
        }
        else if (pValue instanceof Float f)
        {
            pGenerator.writeString("F");
            pGenerator.writeNumber(f);
        }
        else if (pValue instanceof Boolean b)
        {
            pGenerator.writeString("B");
            pGenerator.writeBoolean(b);
        }
        else if (pValue instanceof Timestamp ts)
        {
            pGenerator.writeString("TS");
            // The Timestamp text keeps fractional seconds and is parsed back with
            // Timestamp.valueOf.
            pGenerator.writeString(ts.toString());
        }
        else if (pValue instanceof java.sql.Date sd)
        {
            pGenerator.writeString("SD");
            // SQL dates are kept as epoch milliseconds and rebuilt from them.
            pGenerator.writeNumber(sd.getTime());
        }
        else if (pValue.getClass() == Date.class)
        {
            // The exact-class test matches only java.util.Date itself, so any other Date subclass
            // falls through to Java serialization below.
            pGenerator.writeString("DT");
            pGenerator.writeNumber(((Date) pValue).getTime());
        }
        else
        {
            // Any other type is kept through Java serialization.
            pGenerator.writeString("J");
            pGenerator.writeString(Base64.getEncoder().encodeToString(SerializationUtils.serialize(pValue)));
        }
    }
}
