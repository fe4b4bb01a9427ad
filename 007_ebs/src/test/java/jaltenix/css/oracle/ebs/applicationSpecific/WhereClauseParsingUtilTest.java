/*
 * Checks that removeParameterizedStatementsFromWhereClause drops each predicate on a bind
 * parameter and keeps the others, with AND and IN upper-cased and list commas spaced.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WhereClauseParsingUtilTest {

    @Test
    void dropsPredicatesOnBindParametersAndKeepsTheRest() {
        assertEquals("where enabled_flag = 'Y' AND (code IN ('A', 'B'))",
                WhereClauseParsingUtil.removeParameterizedStatementsFromWhereClause(
                        "where enabled_flag = 'Y' and org_id = :$PROFILES$.ORG_ID and (lookup_type = ? or code in ('A','B'))"));
        // A clause made only of one parameterized predicate, with no where keyword, still comes
        // back as a full "where 1 = 1".
        assertEquals("where 1 = 1", WhereClauseParsingUtil.removeParameterizedStatementsFromWhereClause("and org_id = :{ORG}"));
    }
}
