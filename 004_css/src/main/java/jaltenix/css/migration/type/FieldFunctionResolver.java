/*
 * Decides whether an action detail's field function holds for the current record, and builds a log
 * text of the fields such checks compare. resolve() first handles LINE_<n>_IS_TRUE and
 * LINE_<n>_IS_FALSE against stored criteria results, then a fixed set of null and record-position
 * checks, and hands any other text to Groovy through executeGroovy. The previous-record checks and
 * describeFieldsForLog locate the current record by its index in allDataRecords and compare the
 * CSS fields listed on the action detail. All state comes from the one ActionDetailContext given
 * to the constructor.
 */
package jaltenix.css.migration.type;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FieldFunctionResolver {

    private final ActionDetailContext mActionDetailContext;

    FieldFunctionResolver(ActionDetailContext pActionDetailContext) {
        mActionDetailContext = pActionDetailContext;
    }

    boolean resolve() {
        String fieldFunc = mActionDetailContext.actionDetail().getFieldFunction();
        if (FlexCommonUtils.isNotEmpty(fieldFunc) && fieldFunc.startsWith("LINE_")
                && (fieldFunc.endsWith("_IS_TRUE") || fieldFunc.endsWith("_IS_FALSE"))) {
            // For "LINE_3_IS_TRUE" the split gives LINE, 3, IS, TRUE, so parts[1] is the sequence
            // number 3; a non-numeric segment makes parseInt throw NumberFormatException.
            String[] parts = fieldFunc.split("_");
            int sequenceNumber = Integer.parseInt(parts[1]);
            Boolean lineCriteriaResult = mActionDetailContext.matchCriteriaResult().get(sequenceNumber);
            return fieldFunc.endsWith("_IS_TRUE") == Boolean.TRUE.equals(lineCriteriaResult);
        }
        // A null field function skips the LINE_ branch and reaches this switch, which throws
        // NullPointerException on a null string.
        return switch (fieldFunc) {
            case "IS_NULL" -> (Boolean) mActionDetailContext.runGroovy().apply("FIELD == null");
            case "IS_NOT_NULL" -> (Boolean) mActionDetailContext.runGroovy().apply("FIELD != null");
            // indexOf returns -1 when the current record is not in the list, so IS_FIRST_RECORD is
            // then false and NOT_FIRST_RECORD true.
            case "IS_FIRST_RECORD" -> mActionDetailContext.allDataRecords()
                    .indexOf(mActionDetailContext.dataRecord()) == 0;
            case "NOT_FIRST_RECORD" -> mActionDetailContext.allDataRecords()
                    .indexOf(mActionDetailContext.dataRecord()) != 0;
            case "EQUAL_PREVIOUS_RECORD" -> {
                int index = mActionDetailContext.allDataRecords()
                        .indexOf(mActionDetailContext.dataRecord());
                // The first record, or one not found in the list, has no previous record, so
                // EQUAL_PREVIOUS_RECORD gives false here and NOT_EQUAL_PREVIOUS_RECORD gives true
                // below.
                if (index >= 1) {
                    DataRecord previousRecord = mActionDetailContext.allDataRecords().get(index - 1);
                    yield areRecordFieldsEqual(mActionDetailContext.dataRecord(), previousRecord);
                } else {
                    yield false;
                }
            }
            case "NOT_EQUAL_PREVIOUS_RECORD" -> {
                int index = mActionDetailContext.allDataRecords()
                        .indexOf(mActionDetailContext.dataRecord());
                if (index >= 1) {
                    DataRecord previousRecord = mActionDetailContext.allDataRecords().get(index - 1);
                    yield !areRecordFieldsEqual(mActionDetailContext.dataRecord(), previousRecord);
                } else {
                    yield true;
                }
            }
            default -> this.executeGroovy();
        };
    }

    private boolean executeGroovy() {
        String fieldFunction = mActionDetailContext.actionDetail().getFieldFunction();
        Object translateResult = mActionDetailContext.runGroovy().apply(fieldFunction);
        // Results of expressions calling cmExecuteSQL are reduced to a single string before the
        // truth test.
        if (fieldFunction.contains("cmExecuteSQL")) {
            translateResult = extractSingleValueFromSQLExecution(translateResult);
        }

        // A null result is false; any non-Boolean result passes only if its trimmed text is "true"
        // in any case, so " TRUE " gives true while "yes" or "1" gives false.
        if (translateResult == null) {
            return false;
        } else if (translateResult instanceof Boolean) {
            return (boolean) translateResult;
        } else {
            return translateResult.toString().trim().equalsIgnoreCase("true");
        }
    }

    /**
     * If the return value represents an SQL result, we assume the desired data is only one value. Return that first
     * value if possible
     *
     * @param translateResult value to extract the desired data from
     * @return the single string value desired from the SQL result if possible, null otherwise
     */
    private String extractSingleValueFromSQLExecution(Object translateResult) {
        String fieldValue = null;
        // A list of exactly one map yields the first value in that map's iteration order, so
        // [{COUNT=3}] becomes "3"; an empty map or a null value yields null, which executeGroovy
        // treats as false. Any other result, including a longer list, is used as its toString
        // text.
        if (translateResult instanceof List listResult && listResult.size() == 1
                && listResult.get(0) instanceof Map mapResult) {
            Collection mapValues = mapResult.values();
            if (!mapValues.isEmpty()) {
                Object rawValue = mapValues.iterator().next();
                fieldValue = rawValue != null ? rawValue.toString() : null;
            }
        } else {
            fieldValue = translateResult != null ? translateResult.toString() : null;
        }
        return fieldValue;
    }

    private boolean areRecordFieldsEqual(DataRecord pRecord, DataRecord pPreviousRecord) {
        // Blank field names are skipped, and with no usable fields the records count as equal; a
        // field missing from a record compares as null.
        for (String cssField : mActionDetailContext.actionDetail().getCSSFieldsList()) {
            if (FlexCommonUtils.isEmpty(cssField)) {
                continue;
            }
            if (FlexCommonUtils.areNotEqual(getFieldStringValue(pRecord, cssField), getFieldStringValue(pPreviousRecord, cssField))) {
                return false;
            }
        }
        return true;
    }

    private static String getFieldStringValue(DataRecord pRecord, String pCssField) {
        DataRecord.DataRecordField field = pRecord.getRecordField(pCssField);
        return field != null ? field.getStringValue() : null;
    }

    String describeFieldsForLog() {
        String fieldFunc = mActionDetailContext.actionDetail().getFieldFunction();
        // Only the two previous-record functions log both records; every other function logs the
        // current record alone, as FIELD='value'.
        if (!"EQUAL_PREVIOUS_RECORD".equals(fieldFunc) && !"NOT_EQUAL_PREVIOUS_RECORD".equals(fieldFunc)) {
            return describeActionDetailFieldValues(mActionDetailContext.dataRecord(), null);
        }
        return describePreviousRecordFieldValues();
    }

    private String describePreviousRecordFieldValues() {
        int index = mActionDetailContext.allDataRecords()
                .indexOf(mActionDetailContext.dataRecord());
        if (index < 1) {
            return "no previous record";
        }
        return describeActionDetailFieldValues(mActionDetailContext.dataRecord(),
                mActionDetailContext.allDataRecords().get(index - 1));
    }

    private String describeActionDetailFieldValues(DataRecord pCurrentRecord, DataRecord pPreviousRecord) {
        List<String> parts = new ArrayList<>();
        for (String cssField : mActionDetailContext.actionDetail().getCSSFieldsList()) {
            if (FlexCommonUtils.isEmpty(cssField)) {
                continue;
            }
            String currentVal = getFieldStringValue(pCurrentRecord, cssField);
            if (pPreviousRecord == null) {
                parts.add(cssField + "='" + currentVal + "'");
            } else {
                String previousVal = getFieldStringValue(pPreviousRecord, cssField);
                // Example: AMOUNT current='5' previous='7'; a missing field prints as 'null'.
                parts.add(cssField + " current='" + currentVal + "' previous='" + previousVal + "'");
            }
        }
        return parts.isEmpty() ? "no ActionDetail cssField configured" : String.join(", ", parts);
    }
}
