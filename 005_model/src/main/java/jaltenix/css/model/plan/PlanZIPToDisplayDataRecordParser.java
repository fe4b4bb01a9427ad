/*
 * Turns a plan step's entry in the plan zip back into records. getDataRecords looks up the step's
 * metadata through the active plug-in of the application type. readDataRecords extracts the entry
 * into a temporary folder and streams its XML. getDisplayDataRecords flattens the result into
 * display records, either for all entities or for one. Within an entity, records keep the order of
 * the file, and entities keep their first-seen order through the LinkedHashMap.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.RecordUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Reads a plan step's records from the plan zip. A step of an entity type keeps its records per
 * entity (ENTITY elements with their ENTITY_NAME); any other step's records are filed under
 * "General".
 */
public class PlanZIPToDisplayDataRecordParser
{
    /**
     * This key is used for every record of a step that has no entity type.
     */
    public static final String GENERAL_ENTITY = "General";

    private final PlanZIP mPlanZIP;
    private final CSSApplicationTypeEnum mApplicationType;

    public PlanZIPToDisplayDataRecordParser(PlanZIP pPlanZIP, CSSApplicationTypeEnum pApplicationType)
    {
        mPlanZIP = pPlanZIP;
        mApplicationType = pApplicationType;
    }

    /**
     * The step's records by entity name (none when the plan holds no data of the step).
     */
    public Map<String, List<DataRecord>> getDataRecords(String pModuleCode, String pStepCode)
    {
        // The metadata comes from the application type's active plug-in, so this throws before the
        // zip is read when no plug-in is active.
        ModuleStep moduleStep = PluginIntegrationFactory.getInstance(mApplicationType).getMetadata().getModuleStep(pModuleCode, pStepCode);
        return readDataRecords(mPlanZIP, moduleStep);
    }

    static Map<String, List<DataRecord>> readDataRecords(PlanZIP pPlanZIP, ModuleStep pModuleStep)
    {
        Map<String, List<DataRecord>> recordsByEntity = new LinkedHashMap<>();
        // The base top-level step's code is the XML element name of a record. Records are
        // converted against this step.
        BaseModuleStep baseStep = pModuleStep.getBaseTopLevelStepObject();
        // The extracted XML lives only until the finally block cleans the folder, so all parsing
        // must finish inside the try.
        TemporaryPlansFolder folder = new TemporaryPlansFolder();
        try
        {
            File xml = pPlanZIP.retrieve(PlanZIP.getEntryName(pModuleStep.getModuleCode(), pModuleStep.getCode()), folder.getFolder());
            if (xml == null)
            {
                // When the plan has no entry for the step, the result is an empty map rather than
                // an error.
                return recordsByEntity;
            }
            try (InputStream in = new FileInputStream(xml))
            {
                // An empty entity type means the file is a flat list of step records. Otherwise
                // the records are nested inside ENTITY elements.
                if (FlexCommonUtils.isEmpty(pModuleStep.getEntityType()))
                {
                    try (Stream<DataRecord> rows = new XMLStreamer(baseStep.getCode()).processXmlStream(in, row -> RecordUtils.toDataRecordFromXMLRecord(row, baseStep)))
                    {
                        // The records are copied into an ArrayList because Stream.toList returns
                        // an unmodifiable list.
                        recordsByEntity.put(GENERAL_ENTITY, new ArrayList<>(rows.toList()));
                    }
                }
                else
                {
                    try (Stream<XMLStreamer.XMLRecord> rows = new XMLStreamer("ENTITY").processXmlStream(in, row -> row))
                    {
                        rows.forEach(row -> {
                            // computeIfAbsent adds the entity even when it has no records of this
                            // step, so such an entity appears with an empty list. ENTITY elements
                            // with the same ENTITY_NAME merge into one list.
                            List<DataRecord> records = recordsByEntity.computeIfAbsent(row.get("ENTITY_NAME"), k -> new ArrayList<>());
                            // Children are looked up by the base step's code; child elements under
                            // any other name are ignored.
                            List<XMLStreamer.XMLRecord> stepRows = row.getChildren().get(baseStep.getCode());
                            if (stepRows != null)
                            {
                                stepRows.forEach(stepRow -> records.add(RecordUtils.toDataRecordFromXMLRecord(stepRow, baseStep)));
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any extraction, I/O or parse failure is rethrown unchecked. This differs from
            // PlanXMLWriter, which returns -1.
            throw new FlexRuntimeException(e);
        }
        finally
        {
            folder.clean();
        }
        return recordsByEntity;
    }

    /**
     * The step's records for display, of the entity pEntityName or of all entities when it is
     * empty.
     */
    public List<DisplayDataRecord> getDisplayDataRecords(String pModuleCode, String pStepCode, String pEntityName)
    {
        List<DisplayDataRecord> result = new ArrayList<>();
        for (Map.Entry<String, List<DataRecord>> entry : getDataRecords(pModuleCode, pStepCode).entrySet())
        {
            // The filter name is trimmed but compared exactly. For example, " Vendor " matches the
            // entity Vendor, while an empty name keeps every entity.
            if (FlexCommonUtils.isEmpty(pEntityName) || pEntityName.trim().equals(entry.getKey()))
            {
                for (DataRecord record : entry.getValue())
                {
                    result.add(toDisplayDataRecord(entry.getKey(), record));
                }
            }
        }
        return result;
    }

    private static DisplayDataRecord toDisplayDataRecord(String pEntityName, DataRecord pRecord)
    {
        DisplayDataRecord display = new DisplayDataRecord();
        display.setEntityName(pEntityName);
        display.setRecordIdentifier(pRecord.getRecordIdentifier());
        display.setRecordDisplayIdentifier(pRecord.getRecordDisplayIdentifier());
        Map<String, String> values = new LinkedHashMap<>();
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            // Fields keep the order of getRecordFields. If a field name repeats, the later value
            // replaces the earlier one.
            values.put(field.name(), field.getStringValue());
        }
        display.setFieldValues(values);
        Map<String, List<DisplayDataRecord>> children = new LinkedHashMap<>();
        for (Map.Entry<BaseModuleStep, List<DataRecord>> child : pRecord.getChildRecords().entrySet())
        {
            // Child records are converted recursively and keyed by their child step's code. They
            // inherit the parent's entity name.
            children.put(child.getKey().getCode(), child.getValue().stream().map(r -> toDisplayDataRecord(pEntityName, r)).toList());
        }
        display.setChildRecords(children);
        return display;
    }
}
