package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessScriptType;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives the handler of a script type for an environment. Handlers are kept per environment, so the
 * SQL handler's translation lists are read once per environment.
 */
public class TranslationProcessHandlerFactory
{
    private static final TranslationProcessHandlerFactory INSTANCE = new TranslationProcessHandlerFactory();

    private final Map<CSSEnvironment, Map<TranslationProcessScriptType, TranslationProcessHandler<?>>> mHandlers = new WeakHashMap<>();

    public static TranslationProcessHandlerFactory singleton()
    {
        return INSTANCE;
    }

    public synchronized TranslationProcessHandler<?> getHandler(TranslationProcessScriptType pScriptType, CSSEnvironment pEnvironment)
    {
        return mHandlers.computeIfAbsent(pEnvironment, env -> new EnumMap<>(TranslationProcessScriptType.class))
                .computeIfAbsent(pScriptType, type -> switch (type)
                {
                case GROOVY -> new TranslationProcessGroovyHandler(pEnvironment);
                case SQL -> new TranslationProcessSqlHandler(pEnvironment);
                });
    }
}
