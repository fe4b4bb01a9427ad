/*
 * Holds the pre-process definition in the same shape as the post-process: a script type, a config
 * whose class follows that type, and the script parameters, all set and read as plain fields.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The pre-process of a field translation: it runs once per field over all values and its result feeds the post-process.
 */
public class TranslationPreProcess<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 7317316512334541131L;

    private TranslationProcessScriptType mScriptType;
    private T mConfig;
    /**
     * Stored as passed; the getter hands back this same list, so changes made through it change
     * this definition.
     */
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
     * The config class comes from the "scriptType" value of the enclosing JSON object, "GROOVY"
     * giving GroovyTranslationProcessConfig; visible = true lets mScriptType be set from it too.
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
