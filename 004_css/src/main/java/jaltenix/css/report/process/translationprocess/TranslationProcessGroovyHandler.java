/*
 * Groovy implementation of the translation handler, which runs a configured script for pre- and
 * post-translation. It builds a Binding from the process parameters, the CSS environment and
 * replacement tokens, then runs the script obtained from GroovyScriptCache with that binding. The
 * post-process turns the script result into a string, with null or the text "null" mapped to null.
 * The pre-process expects a Map and falls back to an empty map otherwise. In debug mode, inputs
 * and outputs are logged with secure-named variables shown as asterisks and other values passed
 * through SecureTextMasker.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.core.script.SecureTextMasker;
import jaltenix.css.plugin.PluginExecutionContextHolder;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.Binding;
import groovy.lang.Script;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class TranslationProcessGroovyHandler extends TranslationProcessHandler<GroovyTranslationProcessConfig>
{
    private static final String CLZ_NAM = TranslationProcessGroovyHandler.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Binding variable name under which the CSSEnvironment is exposed to scripts. The debug
     * logging removes it from the logged inputs.
     */
    private static final String CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE = "CSS_ENVIRONMENT";

    public TranslationProcessGroovyHandler(final CSSEnvironment pEnvironment)
    {
        super(pEnvironment);
    }

    @Override
    protected String evalPostProcessInternal(final TranslationPostProcess<GroovyTranslationProcessConfig> pTranslationProcess,
                                             final DataRecord pDataRecord,
                                             final Map<String, String> pOriginalRecordFieldValues,
                                             final ModuleStepField pFieldDef,
                                             @Nullable final Map<String, String> pPreProcessValues,
                                             final Map<String, String> pReplacementTokenValues)
    {
        final String methodName = "evalPostProcessInternal";
        LOG.logFinestEntering(methodName, pTranslationProcess, pDataRecord, pOriginalRecordFieldValues, pFieldDef, pPreProcessValues);
        // On this path only the inline script text is read and checked.
        if (FlexCommonUtils.isEmpty(pTranslationProcess.getConfig().getGroovyScript()))
        {
            throw new TranslationProcessException(String.format("Post translation groovy script for field [%s] is required.", pFieldDef.getCode()));
        }

        // The script object comes from a shared cache keyed by the script text. Its binding is
        // replaced just before each run, so setBinding must come before run.
        Script script = GroovyScriptCache.singleton().getScript(pTranslationProcess.getConfig().getGroovyScript());
        Binding binding = getPostProcessScriptBinding(pTranslationProcess, pOriginalRecordFieldValues, pPreProcessValues);
        // Tokens are added after the parameters, so a token whose refined name equals a parameter
        // code overwrites that parameter's variable.
        addReplacementTokenVariablesToBinding(pReplacementTokenValues, binding);
        script.setBinding(binding);

        // Execute the script
        String result = null;
        Object returnValue = script.run();
        // Any return value whose toString equals "null" in any letter case, such as "NULL", is
        // treated like a real null and gives null instead of that text.
        if ((returnValue != null) && !"null".equalsIgnoreCase(returnValue.toString()))
        {
            result = returnValue.toString();
        }
        else
        {
            LOG.logWarning(methodName, "Result of post-process groovy script for field {0} is supposed to be of type String but got null", pFieldDef.getCode());
        }
        logGroovyTranslationDebug(methodName, "post", pFieldDef.getCode(), binding, result);
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Does nothing for a null or empty token map. Otherwise each token is bound as a variable
     * after its name and value are refined.
     */
    private void addReplacementTokenVariablesToBinding(final Map<String, String> pReplacementTokenValues, final Binding binding)
    {
        if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues))
        {
            for (var parameterValue : pReplacementTokenValues.entrySet())
            {
                parameterValue = refineReplacementToken(parameterValue);
                binding.setVariable(parameterValue.getKey(), parameterValue.getValue());
            }
        }
    }

    /**
     * Strips one leading colon and then surrounding spaces from the name, and one pair of
     * enclosing single quotes from a non-null value. For example, (":Language", "'en'") becomes
     * ("Language", "en"), so scripts read it as Language.
     */
    private Map.Entry<String, String> refineReplacementToken(final Map.Entry<String, String> pReplacementToken)
    {
        String key = pReplacementToken.getKey();
        String value = pReplacementToken.getValue();

        if (key.startsWith(":"))
        {
            key = key.substring(1).trim();
        }

        if ((value != null) && (value.startsWith("'") && value.endsWith("'")))
        {
            value = value.substring(1, value.length() - 1);
        }

        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /**
     * pAliasValue is the pre-process result map and may be null. Field parameters bind the
     * referenced field's original value, Static parameters bind their configured value, and
     * PreProcessResult parameters bind the whole map.
     */
    private Binding getPostProcessScriptBinding(final TranslationPostProcess<GroovyTranslationProcessConfig> pTranslationProcess,
                                                final Map<String, String> pOriginalRecordFieldValues,
                                                final Map<String, String> pAliasValue)
    {
        final String methodName = "getPostProcessScriptBinding";
        LOG.logFinestEntering(methodName, pTranslationProcess, pAliasValue);

        final Binding binding = new Binding();
        binding.setVariable(CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE, getEnvironment());

        if (FlexCommonUtils.isNotEmpty(pTranslationProcess.getParameters()))
        {
            pTranslationProcess.getParameters().forEach(param ->
            {
                switch (param.getType())
                {
                    case Field:
                        // containsKey separates a field present with a null value, which binds
                        // null, from an absent field. An absent field is only logged and left
                        // unbound, unlike the pre-process binding, which binds null explicitly.
                        if (pOriginalRecordFieldValues.containsKey((String) param.getValue()))
                        {
                            binding.setVariable(param.getCode(), pOriginalRecordFieldValues.get((String) param.getValue()));
                        }
                        else
                        {
                            LOG.logWarning(methodName, "Post process parameter {0} is looking for the value of field {1}, but that field is not present in the environment data.",
                                    param.getCode(),
                                    param.getValue());
                        }
                        break;

                    case Static:
                        binding.setVariable(param.getCode(), param.getValue());
                        break;

                    // Add the processed result data as a temp parameter so it can be used
                    // in the post process script
                    case PreProcessResult:
                        // Binds the entire pre-process map under the parameter's own code, so the
                        // script reads individual entries from it.
                        binding.setVariable(param.getCode(), pAliasValue);
                        break;

                    default:
                        break;
                }
            });
        }

        LOG.logFinestExiting(methodName, binding);
        return binding;
    }

    @Override
    protected Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<GroovyTranslationProcessConfig> pPreProcess,
                                                               final ModuleStepField pFieldDef,
                                                               final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                               final Map<String, String> pReplacementTokenValues)
    {
        final String methodName = "evalPreProcessInternal";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues, pReplacementTokenValues);
        Map<String, Serializable> result = new HashMap<>();

        if (FlexCommonUtils.isEmpty(pPreProcess.getConfig().getGroovyScript()) && FlexCommonUtils.isEmpty(pPreProcess.getConfig().getGroovyScriptPath()))
        {
            throw new TranslationProcessException(String.format("Pre translation groovy script for field [%s] is required.", pFieldDef.getCode()));
        }

        // As in the post-process, the script is fetched by its inline text and given a fresh
        // binding for this call.
        Script script = GroovyScriptCache.singleton().getScript(pPreProcess.getConfig().getGroovyScript());
        Binding binding = getPreProcessScriptBinding(pPreProcess, pFieldDef, pFieldValues);
        addReplacementTokenVariablesToBinding(pReplacementTokenValues, binding);
        script.setBinding(binding);

        // Execute the script
        Object returnValue = script.run();
        // Any Map is accepted as it is, through an unchecked cast. Its keys and values are not
        // checked or converted.
        if (returnValue instanceof Map)
        {
            result = (Map) returnValue;
        }
        else
        {
            LOG.logWarning(methodName, "Result of pre-process groovy script for field {0} is supposed to be of type [Map<String, String>] but got {1}",
                    pFieldDef.getCode(), ((returnValue != null) ? returnValue.getClass().toString() : "NULL"));
            // Null or any non-Map return gives an empty map, so callers never receive null from
            // this method.
            result = new HashMap<>();
        }
        logGroovyTranslationDebug(methodName, "pre", pFieldDef.getCode(), binding, result);
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    private Binding getPreProcessScriptBinding(final TranslationPreProcess<GroovyTranslationProcessConfig> pPreProcess,
                                               final ModuleStepField pField,
                                               final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues)
    {
        final String methodName = "getPreProcessScriptBinding";
        LOG.logFinestEntering(methodName, pPreProcess, pField, pFieldValues);

        final Binding binding = new Binding();
        // The field being translated is bound under its own code to its whole FieldDataTypeValues
        // object, or to null when pFieldValues has no entry for it.
        binding.setVariable(pField.getCode(), pFieldValues.get(pField.getCode()));
        binding.setVariable(CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE, getEnvironment());

        if (FlexCommonUtils.isNotEmpty(pPreProcess.getParameters()))
        {
            for (TranslationProcessParameter param : pPreProcess.getParameters())
            {
                switch (param.getType())
                {
                    case Field:
                        if (pFieldValues.get((String) param.getValue()) != null)
                        {
                            // Binds a new list built from the values of the referenced field's
                            // FieldDataTypeValues, rather than the object itself.
                            binding.setVariable(param.getCode(), new ArrayList<>(pFieldValues.get((String) param.getValue()).values()));
                        }
                        else
                        {
                            LOG.logWarning(methodName, "Pre process parameter {0} is looking for the value of field {1}, but that field is not present in the environment data.",
                                    param.getCode(),
                                    param.getValue());
                            // An absent field is still bound, as null, so scripts can read the
                            // variable and test it.
                            binding.setVariable(param.getCode(), null);
                        }
                        break;

                    case Static:
                        binding.setVariable(param.getCode(), param.getValue());
                        break;

                    case PreProcessResult:
                        // PreProcessResult parameters are not bound here. No case matches the
                        // remaining parameter types, so they are skipped without a warning.
                        LOG.logWarning(methodName, "Pre process parameter {0} of type PreProcessResult is not supported for pre translation process", param.getCode());
                        break;
                }
            }
        }
        LOG.logFinestExiting(methodName, binding);
        return binding;
    }

    /**
     * Returns at once unless the plugin context is in debug mode, so masking costs nothing in
     * normal runs.
     */
    private void logGroovyTranslationDebug(final String pMethodName, final String pProcessType, final String pFieldCode, final Binding pBinding, final Object pOutput)
    {
        if (!PluginExecutionContextHolder.getInstance().isDebugMode())
        {
            return;
        }

        // Copies the variables so that removing the environment entry does not change the binding
        // the script used.
        Map<String, Object> inputVariables = new HashMap<>(pBinding.getVariables());
        inputVariables.remove(CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE);
        var maskedInputs = maskDebugVariables(inputVariables);
        var maskedOutput = maskDebugOutput(pOutput);
        LOG.logFiner(pMethodName, "Groovy {0}-translation for field [{1}]: input={2}; output={3}", pProcessType, pFieldCode, maskedInputs, maskedOutput);
    }

    /**
     * For each variable, a secure variable name gives "*****", a null value stays null, and
     * anything else is converted with String.valueOf and passed through the masker.
     */
    private Map<String, Object> maskDebugVariables(final Map<String, Object> pInputVariables)
    {
        SecureTextMasker masker = PluginExecutionContextHolder.getInstance().getSecureTextMasker();
        Map<String, Object> masked = new HashMap<>();
        for (var entry : pInputVariables.entrySet())
        {
            if (PluginExecutionContextHolder.isSecureVariableName(entry.getKey()))
            {
                masked.put(entry.getKey(), "*****");
            }
            else if (entry.getValue() == null)
            {
                masked.put(entry.getKey(), null);
            }
            else
            {
                masked.put(entry.getKey(), masker.mask(String.valueOf(entry.getValue())));
            }
        }
        return masked;
    }

    private Object maskDebugOutput(final Object pOutput)
    {
        if (pOutput == null)
        {
            return null;
        }
        SecureTextMasker masker = PluginExecutionContextHolder.getInstance().getSecureTextMasker();
        // A Map output is masked entry by entry with the same rules, with keys turned into
        // strings. Any other output, such as a post-process string, is masked as one string.
        if (pOutput instanceof Map<?, ?> outputMap)
        {
            Map<String, Object> masked = new HashMap<>();
            for (var entry : outputMap.entrySet())
            {
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                if (PluginExecutionContextHolder.isSecureVariableName(key))
                {
                    masked.put(key, "*****");
                }
                else if (value == null)
                {
                    masked.put(key, null);
                }
                else
                {
                    masked.put(key, masker.mask(String.valueOf(value)));
                }
            }
            return masked;
        }
        return masker.mask(String.valueOf(pOutput));
    }
}
