/*
 * Base for the builders that assemble a SQL string from one or more SQLBuilder blocks. Subclasses
 * fill mSQLBuilder in parse. They may call startUnion to open a further block that later select,
 * from and where calls go to. getSQLString runs parse once, joins all blocks with UNION, and then
 * replaces :KEY tokens with the collected values.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.report.process.datafetching.checkexists.CheckExistsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class ModuleSQLBuilder {

    protected SQLBuilder mSQLBuilder;
    protected final List<SQLBuilder> mSQLBlocks = new ArrayList<>();
    protected Map<String, String> mReplacementTokens = new HashMap<>();

    private final CSSEnvironment mEnvironment;
    private boolean isParsed = false;

    public ModuleSQLBuilder(CSSEnvironment pEnvironment) {
        mSQLBuilder = new SQLBuilder();
        mEnvironment = pEnvironment;
        mSQLBlocks.add(mSQLBuilder);
    }

    /**
     * The cast returns the caller's subtype for chaining and is unchecked. Tokens accumulate
     * across calls, and a repeated key keeps the last value.
     */
    public <T extends ModuleSQLBuilder> T withReplacementTokens(Map<String, String> pTokens) {
        mReplacementTokens.putAll(pTokens);
        return (T) this;
    }

    public String getSQLString() {
        // Guarded by isParsed, so a second call does not append the same clauses again.
        if (!isParsed) {
            parse();
            isParsed = true;
        }

        final List<String> sqlStrings = new ArrayList<>();

        for (SQLBuilder sqlBlock : mSQLBlocks) {
            sqlStrings.add(sqlBlock.toSQLString());
        }
        String sqlString = String.join(" UNION ", sqlStrings);

        sqlString = replaceTokens(sqlString);

        return sqlString;
    }

    protected abstract void parse();

    protected CSSEnvironment getEnvironment() {
        return mEnvironment;
    }

    protected SQLBuilder getSQLBuilder() {
        return mSQLBuilder;
    }

    /**
     * Opens a new block and makes it current. The earlier block is kept in mSQLBlocks and becomes
     * one branch of the UNION.
     */
    protected void startUnion() {
        mSQLBuilder = new SQLBuilder();
        mSQLBlocks.add(mSQLBuilder);
    }

    /**
     * A null condition counts as satisfied. Otherwise the result comes from the checker that
     * CheckExistsFactory returns for this environment.
     */
    protected boolean evaluateCheckExistCondition(@Nullable CheckExistsCondition<?> pCondition) {
        if (pCondition == null) {
            return true;
        }
        return CheckExistsFactory.get(pCondition, mEnvironment).exists(mEnvironment);
    }

    protected String replaceTokens(String pSQLString) {
        for (Map.Entry<String, String> replacement : mReplacementTokens.entrySet()) {
            // Keys are accepted with or without a leading colon, so ORG and :ORG both replace
            // :ORG. Replacement is plain text on every occurrence. A key that is a prefix of
            // another token therefore also rewrites the start of that token, and the HashMap
            // iteration order decides which key is applied first.
            final String replacementKey = replacement.getKey().startsWith(":") ?
                    replacement.getKey() : ":" + replacement.getKey();
            pSQLString = pSQLString.replace(replacementKey, replacement.getValue());
        }
        return pSQLString;
    }
}
