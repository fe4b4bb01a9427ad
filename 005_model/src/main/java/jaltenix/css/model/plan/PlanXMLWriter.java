package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.json.JSONArray;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a plan step's records as the step's entry of the plan zip, replacing the entry:
 * {@code <PLAN><FILTERS>json</FILTERS><ENTITY><ENTITY_NAME>e</ENTITY_NAME><STEP>..</STEP>..</ENTITY>..</PLAN>},
 * the ENTITY wrapper only for steps of an entity type.
 */
public class PlanXMLWriter
{
    private static final String CLZ_NAM = PlanXMLWriter.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final CssPlanDataObject mPlan;
    private final ModuleStep mStep;
    private final List<StepFieldFilterValue> mFilters;
    private final Map<String, List<DataRecord>> mRecordsByEntity;

    public PlanXMLWriter(CssPlanDataObject pPlan, ModuleStep pStep, List<StepFieldFilterValue> pFilters,
                         Map<String, List<DataRecord>> pRecordsByEntity)
    {
        mPlan = pPlan;
        mStep = pStep;
        mFilters = pFilters;
        mRecordsByEntity = pRecordsByEntity;
    }

    /**
     * Writes the records; the number written, or -1 when writing failed.
     */
    public int write()
    {
        final String methodName = "write";
        TemporaryPlansFolder folder = new TemporaryPlansFolder();
        try
        {
            String entryName = PlanZIP.getEntryName(mStep.getModuleCode(), mStep.getCode());
            File xml = new File(folder.getFolder(), entryName);
            int count = 0;
            boolean entitySteps = FlexCommonUtils.isNotEmpty(mStep.getEntityType());
            BaseModuleStep baseStep = mStep.getBaseTopLevelStepObject();
            try (OutputStream out = Files.newOutputStream(xml.toPath()))
            {
                XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, StandardCharsets.UTF_8.name());
                writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
                writer.writeStartElement("PLAN");
                if (FlexCommonUtils.isNotEmpty(mFilters))
                {
                    writeText(writer, "FILTERS", new JSONArray(mFilters).toString());
                }
                for (Map.Entry<String, List<DataRecord>> entry : mRecordsByEntity.entrySet())
                {
                    if (entitySteps)
                    {
                        writer.writeStartElement("ENTITY");
                        writeText(writer, "ENTITY_NAME", entry.getKey());
                    }
                    for (DataRecord record : entry.getValue())
                    {
                        writeRecord(writer, baseStep.getCode(), record);
                        count++;
                    }
                    if (entitySteps)
                    {
                        writer.writeEndElement();
                    }
                }
                writer.writeEndElement();
                writer.writeEndDocument();
                writer.close();
            }
            File planFolder = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
                                                                  .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES)
                                                                  .getFolder(mPlan.getPlanId());
            new PlanZIP(planFolder).store(entryName, xml);
            return count;
        }
        catch (Exception e)
        {
            LOG.logWarning(methodName, e, "Writing the data of step {0}-{1} of plan {2} failed", mStep.getModuleCode(), mStep.getCode(), mPlan.getName());
            return -1;
        }
        finally
        {
            folder.clean();
        }
    }

    private static void writeRecord(XMLStreamWriter pWriter, String pElementName, DataRecord pRecord) throws XMLStreamException
    {
        pWriter.writeStartElement(pElementName);
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            writeText(pWriter, field.name(), field.getStringValue());
        }
        for (Map.Entry<BaseModuleStep, List<DataRecord>> children : pRecord.getChildRecords().entrySet())
        {
            for (DataRecord child : children.getValue())
            {
                writeRecord(pWriter, children.getKey().getCode(), child);
            }
        }
        pWriter.writeEndElement();
    }

    private static void writeText(XMLStreamWriter pWriter, String pElementName, String pText) throws XMLStreamException
    {
        pWriter.writeStartElement(pElementName);
        if (pText != null)
        {
            pWriter.writeCharacters(pText);
        }
        pWriter.writeEndElement();
    }
}
