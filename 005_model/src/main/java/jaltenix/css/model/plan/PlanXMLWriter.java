/*
 * Serializes one plan step's records, grouped by entity, into an XML file in a temporary folder.
 * That file is then stored as the step's entry in the plan zip, inside the plan's folder of the
 * artifact repository. The constructor only keeps its inputs, and write does all the work. write
 * reports failure as -1 rather than throwing.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.PlanFileWriter;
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
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Writes a plan step's records with their filters as the step's entry of the plan zip (a
 * {@link PlanFileWriter} file), replacing the entry.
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
        // The finally block removes this temporary folder whether writing succeeds or fails.
        TemporaryPlansFolder folder = new TemporaryPlansFolder();
        try
        {
            // The same name serves as the temporary file's name and as the zip entry. It is the
            // module code, a dash, the step code and the baseline extension.
            String entryName = PlanZIP.getEntryName(mStep.getModuleCode(), mStep.getCode());
            File xml = new File(folder.getFolder(), entryName);
            int count;
            // The filters are passed as a JSON array string only when the list has elements;
            // otherwise the writer receives null.
            try (OutputStream out = Files.newOutputStream(xml.toPath());
                 PlanFileWriter writer = new PlanFileWriter(out, mStep, FlexCommonUtils.isNotEmpty(mFilters) ? new JSONArray(mFilters).toString() : null))
            {
                // Entities are written in the map's iteration order, one write call per entity.
                for (Map.Entry<String, List<DataRecord>> entry : mRecordsByEntity.entrySet())
                {
                    writer.write(entry.getKey(), entry.getValue());
                }
                // The count is read before try-with-resources closes the writer, and before the
                // zip is touched.
                count = writer.getCount();
            }
            File planFolder = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
                                                                  .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES)
                                                                  .getFolder(mPlan.getPlanId());
            // store replaces any existing entry of this name, so writing a step again overwrites
            // its earlier data in the zip.
            new PlanZIP(planFolder).store(entryName, xml);
            return count;
        }
        catch (Exception e)
        {
            // Any exception, including a failure to reach the repository folder or to rewrite the
            // zip, is logged as a warning and turned into -1. Callers must check for -1.
            LOG.logWarning(methodName, e, "Writing the data of step {0}-{1} of plan {2} failed", mStep.getModuleCode(), mStep.getCode(), mPlan.getName());
            return -1;
        }
        finally
        {
            folder.clean();
        }
    }
}
