/*
 * Reports which of a list of entity names have no records of a given step in the plan zip. It
 * extracts the step's entry into the caller's temporary folder and streams its ENTITY elements. It
 * collects the names of the elements holding at least one record of the step's base step. It then
 * returns the requested names not among them, in input order. The caller owns the folder and has
 * to clean it.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Checks that a plan's data holds records of named entities.
 */
public class PlanZipEntityRecordValidator
{
    private final PlanZIP mPlanZIP;
    private final CSSApplicationTypeEnum mApplicationType;
    private final MetadataCache mMetadataCache;

    public PlanZipEntityRecordValidator(PlanZIP pPlanZIP, CSSApplicationTypeEnum pApplicationType, MetadataCache pMetadataCache)
    {
        mPlanZIP = pPlanZIP;
        mApplicationType = pApplicationType;
        mMetadataCache = pMetadataCache;
    }

    /**
     * The names of pEntityNames for which the step's data in the plan holds no record; the step's
     * file is extracted into pFolder.
     */
    public List<String> hasEntityDataInPlan(String pModuleCode, String pStepCode, List<String> pEntityNames, TemporaryPlansFolder pFolder)
        throws Exception
    {
        // The child element name is the code of the base top-level step. It can differ from
        // pStepCode, which only builds the entry name.
        String stepCode = mMetadataCache.getModuleStep(pModuleCode, pStepCode).getBaseTopLevelStepObject().getCode();
        Set<String> present = new HashSet<>();
        File xml = mPlanZIP.retrieve(PlanZIP.getEntryName(pModuleCode, pStepCode), pFolder.getFolder());
        // When the step has no entry, nothing is present and every requested name is returned as
        // missing.
        if (xml != null)
        {
            try (InputStream in = new FileInputStream(xml);
                 Stream<XMLStreamer.XMLRecord> rows = new XMLStreamer("ENTITY").processXmlStream(in, row -> row))
            {
                rows.forEach(row -> {
                    List<XMLStreamer.XMLRecord> stepRows = row.getChildren().get(stepCode);
                    // An ENTITY element with no rows of the step does not count. The display
                    // parser, by contrast, still lists such an entity with an empty record list.
                    if (stepRows != null && !stepRows.isEmpty())
                    {
                        present.add(row.get("ENTITY_NAME"));
                    }
                });
            }
        }
        List<String> missing = new ArrayList<>();
        // Duplicates in pEntityNames are kept, so a missing name given twice appears twice in the
        // result.
        for (String entityName : pEntityNames)
        {
            if (!present.contains(entityName))
            {
                missing.add(entityName);
            }
        }
        return missing;
    }

    @Override
    public String toString()
    {
        return mPlanZIP + " (" + mApplicationType + ")";
    }
}
