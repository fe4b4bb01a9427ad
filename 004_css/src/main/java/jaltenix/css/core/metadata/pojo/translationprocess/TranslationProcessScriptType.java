package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * How a translation process is run; it also selects the config class of the process.
 */
public enum TranslationProcessScriptType {
    GROOVY,
    SQL
}
