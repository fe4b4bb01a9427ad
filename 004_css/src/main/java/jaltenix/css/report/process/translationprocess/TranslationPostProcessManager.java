/*
 * Runs a field's post-translation process through the handler for its script type and remembers
 * results per field code, keyed by the values of the parameters flagged for caching.
 * fetchTranslatedValue first builds that key from the original record field values. It returns the
 * cached value when both the field code and the key are present. Otherwise it evaluates through
 * TranslationProcessHandlerFactory and stores the result only when the key is non-empty. The cache
 * lasts as long as the manager instance, and any failure is logged and rethrown as
 * TranslationProcessException.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameterType;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class TranslationPostProcessManager
{
    private static final String CLZ_NAM = TranslationPostProcessManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Outer key is the field definition code, inner key the string from
     * getCacheResultParameterFieldValuesKey, and the value is the translated string, which may
     * itself be null.
     */
    private final Map<String, Map<String, String>> mFieldPostProcessResultCache = new ConcurrentHashMap<>();
    private final CSSEnvironment mEnvironment;

    public TranslationPostProcessManager(final CSSEnvironment pEnvironment)
    {
        mEnvironment = pEnvironment;
    }

    /**
     * Returns the post-processed value for one record field, possibly null. Two records whose
     * cache-flagged parameter fields hold the same values share one evaluation for the same field
     * code.
     */
    public String fetchTranslatedValue(final TranslationPostProcess pPostProcess,
                                       final DataRecord pRecord,
                                       final Map<String, String> pOriginalRecordFieldValues,
                                       final DataRecord.DataRecordField pRecordField,
                                       @Nullable final Map<String, String> pPreProcessResultData,
                                       final Map<String, String> pReplacementTokenValues)
    {
        final String methodName = "fetchTranslatedValue";
        LOG.logFinestEntering(methodName, pPostProcess, pRecord, pRecordField, pPreProcessResultData);

        String translatedValue = null;
        try
        {
            final String recordFieldCode = pRecordField.getFieldDef().getCode();
            // Null when the process has no Field parameter flagged isCacheResult, or none of those
            // fields has a value in this record.
            final String postProcessResultCacheKey = getCacheResultParameterFieldValuesKey(pOriginalRecordFieldValues, pPostProcess);

            // The inner check uses containsKey, so a null translation stored earlier still counts
            // as a hit and is not evaluated again.
            if (mFieldPostProcessResultCache.containsKey(recordFieldCode) &&
                    mFieldPostProcessResultCache.get(recordFieldCode).containsKey(postProcessResultCacheKey))
            {
                translatedValue = mFieldPostProcessResultCache.get(recordFieldCode).get(postProcessResultCacheKey);
                LOG.logFinest(methodName, "Using cached translated value {0} for parameter key {1}", translatedValue, postProcessResultCacheKey);
            }
            else
            {
                // The handler is chosen by the process's script type and receives this manager's
                // environment.
                TranslationProcessHandler<?> processHandler = TranslationProcessHandlerFactory.singleton().getHandler(pPostProcess.getScriptType(), mEnvironment);
                translatedValue = processHandler.evalPostProcess(pPostProcess, pRecord, pOriginalRecordFieldValues, pRecordField.getFieldDef(), pPreProcessResultData, pReplacementTokenValues);

                // With a null or empty key nothing is stored, so records without cache-relevant
                // values are evaluated on every call.
                if (FlexCommonUtils.isNotEmpty(postProcessResultCacheKey))
                {
                    LOG.logFinest(methodName, "Caching post translation result {0} for field {1} with cache parameter value key {2}",
                            translatedValue, recordFieldCode, postProcessResultCacheKey);
                    // computeIfAbsent creates the inner map the first time a result is stored for
                    // this field code.
                    mFieldPostProcessResultCache.computeIfAbsent(pRecordField.getFieldDef().getCode(),
                            postProcessResults -> new HashMap<>()).put(postProcessResultCacheKey, translatedValue);
                }
            }
        }
        catch (Exception e)
        {
            LOG.logSevere(methodName, "Error while trying to run post translation process for field {0}. Field value: {1}; Pre-Process Data: {2}; Replacement Tokens: {3}",
                    pRecordField.getFieldDef().getCode(), pRecordField.getStringValue(), pPreProcessResultData, pReplacementTokenValues);
            // Every exception, including the TranslationProcessException raised by the handler
            // itself, is wrapped again with the field code, and the original is kept as the cause.
            throw new TranslationProcessException(String.format("Error while trying to run post translation process for field %s", pRecordField.getFieldDef().getCode()), e);
        }

        LOG.logFinestExiting(methodName, translatedValue);
        return translatedValue;
    }

    /**
     * Builds the cache key from Field-type parameters flagged isCacheResult. Example: such
     * parameters pointing at fields A and B with values "x" and "y" give "x||y". A field with no
     * value gives an empty entry in its place, and if none has a value the key is null.
     */
    private String getCacheResultParameterFieldValuesKey(final Map<String, String> originalRecordFieldValues,
                                                         final TranslationPostProcess<?> postProcess)
    {
        final String methodName = "getCacheResultParameterFieldValuesKey";
        LOG.logFinestEntering(methodName, originalRecordFieldValues, postProcess);

        String key = null;
        List<TranslationProcessParameter> params = postProcess.getParameters();
        if (FlexCommonUtils.isNotEmpty(params))
        {
            // Parameter order is kept, so the configured order of flagged parameters fixes the
            // order of segments in the key. Each value is cast to String and used as a field code.
            List<String> paramValuesToCacheResult = params.stream()
                    .filter(param -> TranslationProcessParameterType.Field == param.getType() && param.isCacheResult())
                    .map(param -> (String) param.getValue())
                    .toList();

            if (FlexCommonUtils.isNotEmpty(paramValuesToCacheResult))
            {
                List<String> parameterFieldTypeValues = paramValuesToCacheResult.stream()
                        .map(fieldCode -> originalRecordFieldValues.getOrDefault(fieldCode, null))
                        .toList();

                if (parameterFieldTypeValues.stream().anyMatch(Objects::nonNull))
                {
                    // Missing values become "" so positions stay fixed. For example, if A has no
                    // value and B is "y", the key is "||y", which differs from "y||" when only A
                    // is "y".
                    key = FlexCommonUtils.toString(parameterFieldTypeValues.stream()
                            .map(value -> Objects.toString(value, ""))
                            .toList(), "||");
                }
            }
        }

        LOG.logFinestExiting(methodName, key);
        return key;
    }

}
