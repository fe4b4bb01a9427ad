/*
 * Builds the SELECT SQL for an application-specific flexfield configuration. It turns the config's
 * code/value parameters into a map and passes the matching entries to a process object chosen by
 * the config type: KFF, KFF_CONCATENATED or DFF. Each process also receives the SQL fetch
 * function; the concatenated key flexfield process and the descriptive flexfield process also
 * receive the replacement tokens. The resolver returns whatever getSelectSql produces.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldConcatenatedSpecificTypeProcess;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldSpecificTypeProcess;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OracleEBSSpecificResolver {
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSSpecificResolver.class.getName());

    /**
     * Parameter codes expected in the config; a code missing from the config is passed to the
     * process as null.
     */
    private static final String FLEX_FIELD_CODE_PARAM_KEY = "flexFieldCode";
    private static final String STRUCTURE_COLUMN_PARAM_KEY = "structureColumn";
    private static final String STRUCTURE_ID_PARAM_KEY = "structureId";

    private static final String ALIAS_PARAM_KEY = "alias";
    private static final String SUMMARY_PARAM_KEY = "summary";
    private static final String PREFIX_PARAM_KEY = "prefix";
    private static final String SUFFIX_PARAM_KEY = "suffix";

    private static final String DEFAULT_CONTEXT_PARAM_KEY = "defaultContext";
    private static final String APPLICATION_PARAM_KEY = "application";
    private static final String DESCRIPTIVE_FLEX_FIELD_PARAM_KEY = "flexfield";

    public static String resolve(ApplicationSpecificConfig pApplicationSpecific, BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction, Map<String, String> pReplacementTokens) {
        final String MN = "resolve";
        LOG.logFinestEntering(MN, pApplicationSpecific);

        // valueOf throws IllegalArgumentException when the type string does not name an
        // OracleEBSSpecificType constant.
        OracleEBSSpecificType type = OracleEBSSpecificType.valueOf(pApplicationSpecific.getType());

        // Collectors.toMap throws IllegalStateException on a duplicate code and
        // NullPointerException on a null value, so a malformed parameter list fails here before
        // any SQL is built.
        Map<String, String> parameterValuesMap = pApplicationSpecific.getParameters().stream().collect(Collectors.toMap(CSSCodeValue::getCode, CSSCodeValue::getValue));

        // The switch expression has no default, so it compiles only because these cases cover
        // every constant of the type.
        String selectSql = switch (type) {
            case KFF -> {
                // The plain key flexfield process uses the summary flag, but not the structure id,
                // prefix, suffix or replacement tokens.
                KeyFlexFieldSpecificTypeProcess process = new KeyFlexFieldSpecificTypeProcess(pFetchDataForSqlFunction, parameterValuesMap.get(FLEX_FIELD_CODE_PARAM_KEY), parameterValuesMap.get(ALIAS_PARAM_KEY), parameterValuesMap.get(STRUCTURE_COLUMN_PARAM_KEY), parameterValuesMap.get(SUMMARY_PARAM_KEY));
                yield process.getSelectSql();
            }
            case KFF_CONCATENATED -> {
                // The concatenated variant adds the structure id, prefix, suffix and the
                // replacement tokens.
                KeyFlexFieldConcatenatedSpecificTypeProcess process = new KeyFlexFieldConcatenatedSpecificTypeProcess(pFetchDataForSqlFunction, parameterValuesMap.get(FLEX_FIELD_CODE_PARAM_KEY), parameterValuesMap.get(ALIAS_PARAM_KEY), parameterValuesMap.get(STRUCTURE_COLUMN_PARAM_KEY), parameterValuesMap.get(STRUCTURE_ID_PARAM_KEY), parameterValuesMap.get(PREFIX_PARAM_KEY), parameterValuesMap.get(SUFFIX_PARAM_KEY), pReplacementTokens);
                yield process.getSelectSql();
            }
            case DFF -> {
                // The descriptive flexfield process takes the replacement tokens second, before
                // its string parameters, unlike the key flexfield constructors.
                DescriptiveFlexFieldSpecificTypeProcess process = new DescriptiveFlexFieldSpecificTypeProcess(pFetchDataForSqlFunction, pReplacementTokens, parameterValuesMap.get(APPLICATION_PARAM_KEY), parameterValuesMap.get(DESCRIPTIVE_FLEX_FIELD_PARAM_KEY), parameterValuesMap.get(ALIAS_PARAM_KEY), parameterValuesMap.get(DEFAULT_CONTEXT_PARAM_KEY));
                yield process.getSelectSql();
            }
        };
        LOG.logFinestExiting(MN, selectSql);
        return selectSql;
    }
}
