/*
 * Counts how many operating units or inventory organizations are tied to the current
 * responsibility, by running the entity type's SQL through a Groovy script. It also reports
 * whether the user must pick one, which is true only for a count above one. A successfully loaded
 * count is cached per type for the life of the instance, so later calls do not run the SQL again.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class EbsResponsibilityEntityService {
    private static final String RESPONSIBILITY_NAME_GROOVY = "RESPONSIBILITY_NAME";

    private final GroovyExecutor mGroovyExecutor;
    private final Map<EbsResponsibilityEntityType, Integer> mAssociatedEntityCountByType;

    public EbsResponsibilityEntityService(final GroovyExecutor pGroovyExecutor) {
        mAssociatedEntityCountByType = new HashMap<>();
        mGroovyExecutor = pGroovyExecutor;
    }

    public boolean isEntitySelectionRequired(final EbsResponsibilityEntityType pEntityType) {
        return getAssociatedEntityCount(pEntityType) > 1;
    }

    public int getAssociatedEntityCount(final EbsResponsibilityEntityType pEntityType) {
        return mAssociatedEntityCountByType.computeIfAbsent(pEntityType, this::loadAssociatedEntityCount);
    }

    private int loadAssociatedEntityCount(final EbsResponsibilityEntityType pEntityType) {
        final String sql = pEntityType.getResponsibilitySql();
        // The SQL goes in as a double-quoted string, followed by one RESPONSIBILITY_NAME argument
        // per placeholder. For example, a binding count of 4 gives four comma-separated
        // RESPONSIBILITY_NAME arguments after the SQL.
        final List<LinkedHashMap<String, Object>> associatedEntities = mGroovyExecutor.execute(String.format("COMMON.cmExecuteSQL(\"%s\",%s)", sql, buildResponsibilityNameBindings(pEntityType.getResponsibilityNameBindingCount())));
        if (FlexCommonUtils.isEmpty(associatedEntities)) {
            return 0;
        }
        // A count query returns one row whose first column holds the total, read as a Number or
        // else parsed from its text. A list query returns one row per entity, so the row count is
        // the answer.
        if (pEntityType.isCountQuery()) {
            final Object countValue = associatedEntities.get(0).values().iterator().next();
            return countValue instanceof Number numberValue ? numberValue.intValue() : Integer.parseInt(countValue.toString());
        }
        else {
            return associatedEntities.size();
        }
    }

    private static String buildResponsibilityNameBindings(final int pBindingCount) {
        return IntStream.range(0, pBindingCount)
            .mapToObj(i -> RESPONSIBILITY_NAME_GROOVY)
            .collect(Collectors.joining(","));
    }

    @FunctionalInterface
    public interface GroovyExecutor {
        <T> T execute(String pScript);
    }
}
