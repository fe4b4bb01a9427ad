package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * Where a translation process parameter takes its value from: a record field (value = field code),
 * the static value itself, or the result of the pre-process.
 */
public enum TranslationProcessParameterType {
    Field,
    Static,
    PreProcessResult
}
