package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.util.XMLStreamer.XMLRecord;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;
import java.util.Map;

/**
 * Conversions of plan records.
 */
public final class RecordUtils {

    private RecordUtils() {
    }

    /**
     * Builds the record of a step from a plan XML row: each value named after a field of the step
     * becomes a field, and each child record named after a sub step becomes a child record of that
     * step. Anything else in the row is not part of the step and is left out. A plan file thus reads
     * {@code <PLAN><ENTITY><ENTITY_NAME>e</ENTITY_NAME><STEP><FIELD>v</FIELD><SUB_STEP>..</SUB_STEP></STEP>..</ENTITY>..</PLAN>},
     * the ENTITY wrapper only for steps of an entity type.
     */
    public static DataRecord toDataRecordFromXMLRecord(XMLRecord pRow, BaseModuleStep pStep) {
        DataRecord record = new DataRecord(pStep);
        for (Map.Entry<String, Object> value : pRow.entrySet()) {
            if (pStep.getFieldMap().containsKey(value.getKey())) {
                record.addRecordField(value.getKey(), (String) value.getValue());
            }
        }
        for (Map.Entry<String, List<XMLRecord>> children : pRow.getChildren().entrySet()) {
            SubBaseModuleStep subStep = findSubStep(pStep, children.getKey());
            if (subStep != null) {
                record.addChildRecords(subStep, children.getValue()
                                                        .stream()
                                                        .map(child -> toDataRecordFromXMLRecord(child, subStep))
                                                        .toList());
            }
        }
        return record;
    }

    private static SubBaseModuleStep findSubStep(BaseModuleStep pStep, String pCode) {
        if (pStep.getSubSteps() == null) {
            return null;
        }
        return pStep.getSubSteps().stream().filter(s -> pCode.equals(s.getCode())).findFirst().orElse(null);
    }
}
