/*
 * Reduces a script or query result of unknown shape to a single string, returning "" for null or
 * empty results.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.flexfield;

import java.util.List;
import java.util.Map;

public final class EbsFlexfieldScriptResultConverter {

    private EbsFlexfieldScriptResultConverter() {
    }

    /**
     * For a list, only the first element matters. If it is a non-empty map, the first value in the
     * map's iteration order is used, so [{A=1}] gives "1". Any other element, and any non-list, is
     * passed through toString.
     */
    public static String toScalarString(Object pResult) {
        if (pResult == null) {
            return "";
        }

        if (pResult instanceof List<?> listResult) {
            if (listResult.isEmpty()) {
                return "";
            }

            Object firstRow = listResult.get(0);
            if (firstRow instanceof Map<?, ?> mapResult && !mapResult.isEmpty()) {
                Object value = mapResult.values().iterator().next();
                return (value != null) ? value.toString() : "";
            }

            return (firstRow != null) ? firstRow.toString() : "";
        }

        return pResult.toString();
    }
}
