/*
 * Builds a row-count query for the current module step. Each step SQL becomes one block that
 * selects COUNT(1) AS COUNT, and its tables and where clause come from the inherited parseTables
 * and parseWhere. parseAdditionalSql is applied once, after all blocks are built. The blocks are
 * joined with UNION ALL, and tokens are then replaced.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModuleStepCountSQLBuilder extends ModuleStepSQLBuilder {

    public ModuleStepCountSQLBuilder(ISQLAdapter pAdapter, ModuleStepFetchContext pFetchContext,
                                     CSSEnvironment pEnvironment) {
        super(pAdapter, pFetchContext, pEnvironment);
    }

    @Override
    public String getSQLString() {
        for (int i = 0; i < getModuleStep().getStepSql().size(); i++) {
            // The first step fills the block created by the constructor, and each further step
            // opens a new block.
            if (i != 0) {
                startUnion();
            }
            final ModuleStepSql stepSql = getModuleStep().getStepSql().get(i);
            mSQLBuilder.select("COUNT(1) AS COUNT");
            parseTables(stepSql);
            parseWhere(stepSql);
        }

        parseAdditionalSql();

        final List<String> sqlStrings = new ArrayList<>();

        for (SQLBuilder sqlBlock : mSQLBlocks) {
            sqlStrings.add(sqlBlock.toSQLString());
        }
        // UNION ALL keeps equal counts as separate rows. Plain UNION would merge two steps that
        // each count 5 into one row.
        String sqlString = String.join(" UNION ALL ", sqlStrings);

        sqlString = replaceTokens(sqlString);

        return sqlString;
    }
}
