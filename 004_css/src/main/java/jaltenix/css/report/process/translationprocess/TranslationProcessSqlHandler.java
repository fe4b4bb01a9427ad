/*
 * Reads translation lists through the environment and serves them to translation steps, keeping
 * each list in a map keyed by the config and the replacement tokens so that later calls with the
 * same pair reuse the first result. A pre-process returns the whole list, while a post-process
 * looks up one record field's original value in it and returns the match as text. Both paths go
 * through getTranslationData, so whichever of them runs first fills the cache for the other.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * SQL implementation: the config reads an id-to-value list from the environment. A pre-process
 * returns that list; a post-process looks the field's value up in it.
 */
public class TranslationProcessSqlHandler extends TranslationProcessHandler<SqlTranslationProcessConfig>
{
    /**
     * Lists already read, by config and tokens.
     */
    private final Map<List<Object>, Map<String, Serializable>> mTranslationData = new ConcurrentHashMap<>();

    public TranslationProcessSqlHandler(final CSSEnvironment pEnvironment)
    {
        super(pEnvironment);
    }

    @Override
    protected String evalPostProcessInternal(final TranslationPostProcess<SqlTranslationProcessConfig> pPostProcess,
                                             final DataRecord pRecord,
                                             final Map<String, String> pOriginalRecordFieldValues,
                                             final ModuleStepField pRecordField,
                                             @Nullable final Map<String, String> pPreProcessResultData,
                                             final Map<String, String> pReplacementTokenValues)
    {
        // Looks up the field's untranslated value, taken from pOriginalRecordFieldValues by the
        // field's code, in the list for this config and these tokens.
        final Serializable translated = getTranslationData(pPostProcess.getConfig(), pReplacementTokenValues)
                .get(pOriginalRecordFieldValues.get(pRecordField.getCode()));
        // A value missing from the list gives null, and any match is turned into text with
        // toString.
        return translated != null ? translated.toString() : null;
    }

    @Override
    protected Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<SqlTranslationProcessConfig> pPreProcess,
                                                               final ModuleStepField pFieldDef,
                                                               final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                               final Map<String, String> pReplacementTokenValues)
    {
        // Returns the whole cached list, so the field and its values play no part in the result.
        return getTranslationData(pPreProcess.getConfig(), pReplacementTokenValues);
    }

    private Map<String, Serializable> getTranslationData(final SqlTranslationProcessConfig pConfig, final Map<String, String> pTokens)
    {
        // Null tokens become an empty map, so a call without tokens and a call with an empty map
        // share one cache entry.
        final Map<String, String> tokens = Objects.requireNonNullElse(pTokens, Map.of());
        // List.of compares by contents, so equal configs with equal token maps find the same
        // entry; a null config would make List.of throw.
        return mTranslationData.computeIfAbsent(List.of(pConfig, tokens), key -> {
            try
            {
                return getEnvironment().getTranslationData(pConfig, tokens);
            }
            catch (EnvironmentConnectionException | EnvironmentFetchingException e)
            {
                // The checked read failure is rethrown unchecked so that it can leave the lambda;
                // computeIfAbsent then stores nothing, so a later call reads the data again.
                throw new TranslationProcessException("Failed to read translation data", e);
            }
        });
    }
}
