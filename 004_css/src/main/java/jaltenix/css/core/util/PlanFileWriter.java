/*
 * Streams plan XML for one step to an output stream: the constructor opens PLAN and writes the
 * optional FILTERS, each write call appends records, and close ends PLAN and the document. Records
 * are written recursively, fields first and then child records per sub step, and mCount tallies
 * the top-level ones across calls.
 */
package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a step's records as its plan file, the form XMLStreamer and RecordUtils read back:
 * {@code <PLAN><FILTERS>json</FILTERS><ENTITY><ENTITY_NAME>e</ENTITY_NAME><STEP><FIELD>v</FIELD><SUB_STEP>..</SUB_STEP></STEP>..</ENTITY>..</PLAN>},
 * the ENTITY wrapper only for steps of an entity type. Closing it ends the document, not the
 * output stream.
 */
public class PlanFileWriter implements AutoCloseable
{
    private final XMLStreamWriter mWriter;
    private final ModuleStep mStep;
    /**
     * Summed over every write call, so two calls with 3 and 2 records give 5.
     */
    private int mCount;

    public PlanFileWriter(OutputStream pOutput, ModuleStep pStep, @Nullable String pFilters) throws XMLStreamException
    {
        mStep = pStep;
        mWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(pOutput, StandardCharsets.UTF_8.name());
        mWriter.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
        mWriter.writeStartElement("PLAN");
        // Written now, so FILTERS precedes every ENTITY and record element.
        if (pFilters != null)
        {
            writeText("FILTERS", pFilters);
        }
    }

    /**
     * Writes the records of the entity pEntityName (a name a step without entity type leaves out).
     */
    public void write(String pEntityName, Iterable<DataRecord> pRecords) throws XMLStreamException
    {
        // For a step without entity type pEntityName is never written, and records sit straight
        // under PLAN.
        boolean entityStep = FlexCommonUtils.isNotEmpty(mStep.getEntityType());
        if (entityStep)
        {
            mWriter.writeStartElement("ENTITY");
            writeText("ENTITY_NAME", pEntityName);
        }
        for (DataRecord record : pRecords)
        {
            // Top-level elements take the code of the base top-level step object, not this step's
            // own code.
            writeRecord(mStep.getBaseTopLevelStepObject().getCode(), record);
            mCount++;
        }
        if (entityStep)
        {
            mWriter.writeEndElement();
        }
    }

    /**
     * The number of top-level records written.
     */
    public int getCount()
    {
        return mCount;
    }

    @Override
    public void close() throws XMLStreamException
    {
        mWriter.writeEndElement();
        mWriter.writeEndDocument();
        mWriter.close();
    }

    private void writeRecord(String pElementName, DataRecord pRecord) throws XMLStreamException
    {
        mWriter.writeStartElement(pElementName);
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            writeText(field.name(), field.getStringValue());
        }
        // Each child element is named after its sub-step code, in the iteration order of the child
        // record map.
        for (Map.Entry<BaseModuleStep, List<DataRecord>> children : pRecord.getChildRecords().entrySet())
        {
            for (DataRecord child : children.getValue())
            {
                writeRecord(children.getKey().getCode(), child);
            }
        }
        mWriter.writeEndElement();
    }

    private void writeText(String pElementName, String pText) throws XMLStreamException
    {
        mWriter.writeStartElement(pElementName);
        // A null text still writes the element, as <B></B>; XMLStreamer reads that back as "", so
        // null does not survive the round trip.
        if (pText != null)
        {
            // writeCharacters escapes markup characters such as < and &.
            mWriter.writeCharacters(pText);
        }
        mWriter.writeEndElement();
    }
}
