/*
 * Holds one post-process definition as bound from JSON: a script type, a config object whose class
 * Jackson picks from that type, and the parameters for the script. All three are plain fields with
 * no checks.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The post-process of a field translation: it turns one record value into its translated text.
 */
public class TranslationPostProcess<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 5507373470452018519L;

    /**
     * Bound from the same "scriptType" JSON property that selects the class of mConfig, so the two
     * agree when read from JSON.
     */
    private TranslationProcessScriptType mScriptType;
    private T mConfig;
    private List<TranslationProcessParameter> mParameters;

    public TranslationProcessScriptType getScriptType() {
        return mScriptType;
    }

    public void setScriptType(TranslationProcessScriptType pScriptType) {
        mScriptType = pScriptType;
    }

    public T getConfig() {
        return mConfig;
    }

    /**
     * Jackson takes the type id from the sibling "scriptType" property, so "SQL" yields a
     * SqlTranslationProcessConfig; visible = true still passes that property on to setScriptType.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "scriptType", visible = true)
    @JsonSubTypes({
        @JsonSubTypes.Type(value = GroovyTranslationProcessConfig.class, name = "GROOVY"),
        @JsonSubTypes.Type(value = SqlTranslationProcessConfig.class, name = "SQL")})
    public void setConfig(T pConfig) {
        mConfig = pConfig;
    }

    public List<TranslationProcessParameter> getParameters() {
        return mParameters;
    }

    public void setParameters(List<TranslationProcessParameter> pParameters) {
        mParameters = pParameters;
    }
}
