/*
 * Base class for script-type-specific translation handlers, which holds the CSSEnvironment and
 * wraps subclass evaluation. evalPostProcess and evalPreProcess log the call, delegate to the
 * protected *Internal method, and turn any exception into a TranslationProcessException naming the
 * script type and field. Pre-processing also filters the replacement tokens to a fixed set before
 * passing them on. Post-processing passes the tokens through unchanged.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * T is the configuration type carried by the pre- and post-process objects this handler accepts.
 */
public abstract class TranslationProcessHandler<T extends Serializable>
{
    private static final String CLZ_NAM = TranslationProcessHandler.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final CSSEnvironment mEnvironment;

    public TranslationProcessHandler(final CSSEnvironment pEnvironment)
    {
        mEnvironment = pEnvironment;
    }

    /**
     * Returns the subclass's post-process result, which may be null, and wraps any exception it
     * throws.
     */
    public String evalPostProcess(final TranslationPostProcess<T> pTranslationProcess,
                                  final DataRecord pDataRecord,
                                  final Map<String, String> pOriginalRecordFieldValues,
                                  final ModuleStepField pFieldDef,
                                  @Nullable final Map<String, String> pPreProcessValues,
                                  final Map<String, String> pReplacementTokenValues)
    {
        final String methodName = "evalPostProcess";
        LOG.logFinestEntering(methodName, pTranslationProcess, pDataRecord, pFieldDef, pPreProcessValues);

        String result = null;
        try
        {
            result = evalPostProcessInternal(pTranslationProcess, pDataRecord, pOriginalRecordFieldValues, pFieldDef, pPreProcessValues, pReplacementTokenValues);
        }
        catch (Exception e)
        {
            // The record field is looked up only for the error log. A missing field logs a null
            // value instead of failing again.
            final DataRecord.DataRecordField field = pDataRecord.getRecordField(pFieldDef.getCode());
            LOG.logSevere(methodName, "Error occurred during post process for field {0}. Field value: {1}; Pre-Process Data: {2}; Replacement Tokens: {3}",
                    pFieldDef.getCode(), (field != null) ? field.getStringValue() : null, pPreProcessValues, pReplacementTokenValues);
            throw new TranslationProcessException(String.format("Error while trying to evaluate %s post-process for field [%s]",
                    pTranslationProcess.getScriptType().name(),
                    pFieldDef.getCode()), e);
        }
        LOG.logFinestExiting(methodName, result);
        return result;

    }

    protected abstract String evalPostProcessInternal(TranslationPostProcess<T> pPostProcess,
                                                      DataRecord pRecord,
                                                      Map<String, String> pOriginalRecordFieldValues,
                                                      ModuleStepField pRecordField,
                                                      @Nullable Map<String, String> pPreProcessResultData,
                                                      Map<String, String> pReplacementTokenValues);

    public Map<String, Serializable> evalPreProcess(final TranslationPreProcess<T> pPreProcess,
                                                    final ModuleStepField pFieldDef,
                                                    final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                    final Map<String, String> pReplacementTokenValues)
    {
        final String methodName = "evalPreProcess";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues);

        // This empty map is always replaced by the internal result when evaluation succeeds.
        Map<String, Serializable> result = new HashMap<>();
        try
        {
            // Token names are normalized to start with a colon, so "Language" becomes ":Language".
            // Only the three names listed are kept, with their values unchanged. The Groovy
            // handler later strips the colon again when binding.
            Map<String, String> refinedReplacementTokenValues = new HashMap<>();
            if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues))
            {
                // Matching is exact and case-sensitive, so a token named "language" or ":foo" is
                // dropped.
                Set<String> availableTokenKeys = Set.of(":Language", ":NLSLanguage", ":entity_id");
                for (var replacementToken : pReplacementTokenValues.entrySet())
                {
                    String key = replacementToken.getKey();
                    String value = replacementToken.getValue();

                    if (!key.startsWith(":"))
                    {
                        key = String.format(":%s", key);
                    }

                    if (availableTokenKeys.contains(key))
                    {
                        refinedReplacementTokenValues.put(key, value);
                    }
                }
            }
            // Always passes a non-null map, which is empty when no tokens were given or none
            // matched.
            result = evalPreProcessInternal(pPreProcess, pFieldDef, pFieldValues, refinedReplacementTokenValues);
        }
        catch (Exception e)
        {
            // Logs the original, unfiltered tokens rather than the refined ones.
            LOG.logSevere(methodName, "Error occurred during pre process for field {0}. Field values: {1}; Replacement Tokens: {2}",
                    pFieldDef.getCode(), pFieldValues, pReplacementTokenValues);
            throw new TranslationProcessException(String.format("Error while trying to evaluate %s pre-process for field [%s]",
                    pPreProcess.getScriptType().name(),
                    pFieldDef.getCode()), e);
        }
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    protected abstract Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<T> pPreProcess,
                                                                        final ModuleStepField pFieldDef,
                                                                        final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                                        Map<String, String> pReplacementTokenValues);

    /**
     * Subclasses use this to expose the environment to their scripts.
     */
    public CSSEnvironment getEnvironment()
    {
        return mEnvironment;
    }
}
