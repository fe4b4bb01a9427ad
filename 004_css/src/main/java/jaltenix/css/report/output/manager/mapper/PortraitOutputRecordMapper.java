package jaltenix.css.report.output.manager.mapper;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Lays a record out in portrait: one row per displayed field, holding the field's name and then
 * the key/value cells the caller gives for it. A field the record lacks is handed to the caller
 * without a value, so that the values other sources hold can show. A field the caller gives no
 * cells for is left out.
 * Labels alternate between the data label and the alternate data label style.
 */
public class PortraitOutputRecordMapper
{
    private final OutputConfiguration mOutputConfiguration;

    public PortraitOutputRecordMapper(OutputConfiguration pOutputConfiguration)
    {
        mOutputConfiguration = pOutputConfiguration;
    }

    public List<DataRow> map(DataRecord pRecord,
                             BaseModuleStep pStep,
                             Function<DataRecord.DataRecordField, List<Pair<TextValue, TextValue>>> pFieldMapper)
    {
        List<DataRow> rows = new ArrayList<>();
        for (ModuleStepField fieldDef : pStep.getDisplayFields())
        {
            DataRecord.DataRecordField field = pRecord.getRecordField(fieldDef.getCode());
            List<Pair<TextValue, TextValue>> cells = pFieldMapper.apply(field != null ? field : pRecord.newField(fieldDef.getCode(), null));
            if (cells == null || cells.isEmpty())
            {
                continue;
            }
            List<TextValue> row = new ArrayList<>();
            row.add(new TextValue(fieldDef.getName(), rows.size() % 2 == 0
                    ? mOutputConfiguration.getDataLabelStyle() : mOutputConfiguration.getAlternateDataLabelStyle()));
            for (Pair<TextValue, TextValue> cell : cells)
            {
                row.add(cell.getKey());
                // The data value style comes first, so the caller's styles override it.
                row.add(new TextValue(cell.getValue().getText(), mOutputConfiguration.getDataValueStyle()).withStyles(cell.getValue().getStyles()));
            }
            rows.add(new DataRow(row));
        }
        return rows;
    }
}
