/*
 * parse adds the config's id and value expressions to the inherited builder under fixed aliases,
 * then adds its FROM and WHERE text.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;

/**
 * Reads a translation list: the config's id and value expressions as ID and VALUE.
 */
public class TranslationSQLBuilder extends ModuleSQLBuilder
{
    /**
     * Callers read the result columns by these aliases, through getIdName and getValueName.
     */
    protected static final String ID = "ID";
    protected static final String VALUE = "VALUE";

    private final SqlTranslationProcessConfig mConfig;

    public TranslationSQLBuilder(SqlTranslationProcessConfig pConfig, CSSEnvironment pEnvironment)
    {
        super(pEnvironment);
        mConfig = pConfig;
    }

    @Override
    protected void parse()
    {
        // E.g. an id field t.CODE gives the select item "t.CODE as ID".
        mSQLBuilder.select(String.format("%s as %s", mConfig.getIdField(), ID));
        mSQLBuilder.select(String.format("%s as %s", mConfig.getValueField(), VALUE));
        mSQLBuilder.from(mConfig.getFrom());
        // The config's FROM and WHERE are passed on as given SQL text.
        mSQLBuilder.where(mConfig.getWhere());
    }

    public String getIdName()
    {
        return ID;
    }

    public String getValueName()
    {
        return VALUE;
    }
}
