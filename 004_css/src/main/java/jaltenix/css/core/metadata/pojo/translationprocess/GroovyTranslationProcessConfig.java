package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * A Groovy translation script, given inline or as a path inside the metadata (the loader inlines it).
 */
public class GroovyTranslationProcessConfig extends TranslationProcessConfig {
    private static final long serialVersionUID = 2883096972962858823L;

    private String mGroovyScript;
    private String mGroovyScriptPath;

    public String getGroovyScript() {
        return mGroovyScript;
    }

    public void setGroovyScript(String pGroovyScript) {
        mGroovyScript = pGroovyScript;
    }

    public String getGroovyScriptPath() {
        return mGroovyScriptPath;
    }

    public void setGroovyScriptPath(String pGroovyScriptPath) {
        mGroovyScriptPath = pGroovyScriptPath;
    }

}
