/*
 * Holds per-step state across two phases. collect fills mFieldValues from each record. The first
 * translate call runs every field's pre-process once over those values and caches the results.
 * Each translate call then runs the post-processes of the record's fields with that cache and sets
 * display values. All collect calls must therefore come before the first translate call.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcess;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Translates the fields of a step's records that have a translation process. First each field's
 * pre-process runs once over the distinct values of all records (collect), then every record's
 * field gets the post-process result as its display value (translate).
 */
public class TranslationProcessResolver
{
    private static final String CLZ_NAM = TranslationProcessResolver.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The distinct values of one field over a step's records: text value to typed value.
     */
    public static class FieldDataTypeValues extends LinkedHashMap<String, Serializable>
    {
        private static final long serialVersionUID = -2101226563012498766L;
    }

    private final CSSEnvironment mEnvironment;
    private final BaseModuleStep mStep;
    private final Map<String, String> mReplacementTokens;
    private final TranslationPostProcessManager mPostProcessManager;
    /**
     * Keyed by record field name; each map keeps, in insertion order, the first typed value seen
     * for each text form.
     */
    private final Map<String, FieldDataTypeValues> mFieldValues = new HashMap<>();
    /**
     * Null until the first translate; values collected after that are never seen by a pre-process.
     */
    private Map<String, Map<String, String>> mPreProcessResults;

    public TranslationProcessResolver(CSSEnvironment pEnvironment, BaseModuleStep pStep, Map<String, String> pReplacementTokens)
    {
        mEnvironment = pEnvironment;
        mStep = pStep;
        mReplacementTokens = pReplacementTokens;
        mPostProcessManager = new TranslationPostProcessManager(pEnvironment);
    }

    /**
     * Whether any field of the step has a translation process.
     */
    public static boolean hasTranslations(BaseModuleStep pStep)
    {
        // True when some field has a pre-process or a post-process; a translation process with
        // neither does not count.
        return pStep.getFields().stream().anyMatch(f -> f.getTranslationProcess() != null
                && (f.getTranslationProcess().getPreProcess() != null || f.getTranslationProcess().getPostProcess() != null));
    }

    /**
     * Adds a record's values to the values the pre-processes see.
     */
    public void collect(DataRecord pRecord)
    {
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            // Fields without a definition, or with a null value, are skipped.
            if (field.getFieldDef() != null && field.value() != null)
            {
                // With putIfAbsent, two records with the same text form keep the first record's
                // typed value.
                mFieldValues.computeIfAbsent(field.name(), code -> new FieldDataTypeValues())
                        .putIfAbsent(field.getStringValue(), field.value());
            }
        }
    }

    /**
     * Sets the translated display values on the record's translated fields.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataRecord translate(DataRecord pRecord)
    {
        if (mPreProcessResults == null)
        {
            // Runs lazily, so the pre-processes see every record collected so far.
            mPreProcessResults = runPreProcesses();
        }
        final Map<String, String> originalValues = new HashMap<>();
        // Taken before any display value is set, so each post-process gets the same untranslated
        // text values; null values stay null.
        pRecord.getRecordFields().forEach(field -> originalValues.put(field.name(), field.value() == null ? null : field.getStringValue()));

        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            final ModuleStepField fieldDef = field.getFieldDef();
            // Only fields with a post-process are translated; a pre-process alone changes nothing
            // here.
            if (fieldDef == null || fieldDef.getTranslationProcess() == null || fieldDef.getTranslationProcess().getPostProcess() == null)
            {
                continue;
            }
            final TranslationPostProcess postProcess = fieldDef.getTranslationProcess().getPostProcess();
            // Pre-process results are looked up by field code; a field without a pre-process gets
            // null.
            final String translated = mPostProcessManager.fetchTranslatedValue(postProcess, pRecord, originalValues, field,
                    mPreProcessResults.get(fieldDef.getCode()), mReplacementTokens);
            // A null result keeps the current display value.
            if (translated != null)
            {
                field.setDisplayValue(translated);
            }
        }
        // Returns the same record, changed in place.
        return pRecord;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Map<String, String>> runPreProcesses()
    {
        final String methodName = "runPreProcesses";
        final Map<String, Map<String, String>> results = new HashMap<>();
        for (ModuleStepField fieldDef : mStep.getFields())
        {
            final TranslationProcess process = fieldDef.getTranslationProcess();
            if (process == null || process.getPreProcess() == null)
            {
                continue;
            }
            final TranslationPreProcess preProcess = process.getPreProcess();
            // The factory caches one handler per script type and environment.
            final TranslationProcessHandler handler = TranslationProcessHandlerFactory.singleton().getHandler(preProcess.getScriptType(), mEnvironment);
            // The handler gets the collected values of all fields, not only this field's.
            final Map<String, Serializable> result = handler.evalPreProcess(preProcess, fieldDef, mFieldValues, mReplacementTokens);
            LOG.logFiner(methodName, "Pre-process of field {0} gave {1} values", fieldDef.getCode(), result.size());
            final Map<String, String> values = new HashMap<>();
            // Result values become strings, with null staying null, so the post-processes work
            // with text.
            result.forEach((key, value) -> values.put(key, Objects.toString(value, null)));
            results.put(fieldDef.getCode(), values);
        }
        return results;
    }
}
