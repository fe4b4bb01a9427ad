/*
 * Writes a process group step as a flat table. writeProcessGroupStep opens a sheet for Excel
 * documents, writes a step-name row and a field-name row built by addHeaders, then
 * onWriteProcessGroupStep writes each source's filtered top-level records. toRows flattens each
 * record and its descendants into rows that repeat the ancestor values, and toText formats dates
 * in UTC. Header and data columns line up only because addHeaders, toRows and getColumnCount walk
 * the display fields and sub-steps in the same depth-first order.
 */
package jaltenix.css.report.output.manager.strategy.report;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.plan.excel.BaseExcelParser;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.report.comparison.OutputStepWriteResult;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The plan download layout (SINGLE_ROW_FORMAT with CONFIG_PLAN_DOWNLOAD_DATA_REPORT), which the
 * plan's Excel upload reads back: each step on a sheet of its own, a row with each step's name over
 * its first field, a row of field names, then one row per record and descendant record, the
 * ancestors' values repeated on each row. A step of an entity type has the entity in the first
 * column, under the entity type's name. Dates are written in the default date formats, in UTC.
 */
public class SingleRowOutputStrategy extends ReportOutputStrategy
{
    public SingleRowOutputStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    @Override
    protected void writeProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pResults)
    {
        final ModuleStep moduleStep = pProcessGroupStep.getModuleStep();
        // Only Excel documents get a sheet break; other documents receive the header and data rows
        // without one.
        if (getOutputDocument() instanceof ExcelOutputDocument excelDocument)
        {
            excelDocument.startSheet(BaseExcelParser.resolveStepSheetName(moduleStep));
        }
        final List<TextValue> stepNames = new ArrayList<>();
        final List<TextValue> headers = new ArrayList<>();
        // An entity type adds a first column: a blank cell in the step-name row and the entity
        // type's name in the field-name row, above the entity name that onWriteProcessGroupStep
        // puts at index 0 of each data row.
        if (FlexCommonUtils.isNotEmpty(moduleStep.getEntityType()))
        {
            stepNames.add(new TextValue(""));
            headers.add(new TextValue(moduleStep.getEntityTypeObject().getName(), mOutputConfiguration.getDataLabelStyle()));
        }
        addHeaders(moduleStep.getBaseTopLevelStepObject(), stepNames, headers);
        writeRows(List.of(new DataRow(stepNames), new DataRow(headers)));
        onWriteProcessGroupStep(pProcessGroupStep, pResults.stream().map(OutputStepData::new).toList());
    }

    @Override
    public List<OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
    {
        final boolean entityColumn = FlexCommonUtils.isNotEmpty(pProcessGroupStep.getModuleStep().getEntityType());
        final List<OutputStepWriteResult> results = new ArrayList<>();
        for (OutputStepData data : pNodeData)
        {
            int count = 0;
            // try-with-resources closes the stream, as requestDataRecordsForWrite asks; records
            // the instrumentation filters out never reach toRows.
            try (Stream<DataRecord> records = requestDataRecordsForWrite(data))
            {
                for (DataRecord record : (Iterable<DataRecord>) records::iterator)
                {
                    List<DataRow> rows = new ArrayList<>();
                    for (List<TextValue> row : toRows(record, data.getStep(), data.getDataSource()))
                    {
                        if (entityColumn)
                        {
                            // toRows returns mutable lists, so inserting the entity name at index
                            // 0 works and shifts every value one column right.
                            row.add(0, new TextValue(data.getEntity().getName()));
                        }
                        rows.add(new DataRow(row));
                    }
                    // All rows of one top-level record go out in one call, and count counts
                    // top-level records, not rows: a record that yields three rows adds 1.
                    writeRows(rows);
                    count++;
                }
            }
            // Each source's data gets one result, in input order, even when no record was written.
            results.add(new OutputStepWriteResult(data, count));
        }
        return results;
    }

    @Override
    protected String getRunTypeName()
    {
        return "Data Report";
    }

    private void addHeaders(BaseModuleStep pStep, List<TextValue> pStepNames, List<TextValue> pHeaders)
    {
        final List<ModuleStepField> fields = pStep.getDisplayFields();
        for (int i = 0; i < fields.size(); i++)
        {
            // Only a step's first column carries its name, and the other columns get blank cells
            // in the same style, so both header rows have the same width.
            pStepNames.add(new TextValue(i == 0 ? pStep.getName() : "", mOutputConfiguration.getProcessGroupStepHeadingStyle()));
            pHeaders.add(new TextValue(fields.get(i).getName(), mOutputConfiguration.getDataLabelStyle()));
        }
        // Recursing depth-first places a sub-step's columns after its parent's and before the next
        // sibling sub-step's.
        getSubSteps(pStep).forEach(subStep -> addHeaders(subStep, pStepNames, pHeaders));
    }

    /**
     * The rows of a record of pStep: its values, followed on each row by one descendant's values in
     * that descendant step's columns; one row when it has no descendants.
     */
    private List<List<TextValue>> toRows(DataRecord pRecord, BaseModuleStep pStep, CSSDataSource pSource)
    {
        final List<TextValue> values = new ArrayList<>();
        // A field the record lacks becomes an empty cell through toText, so the row keeps one cell
        // per display field.
        pStep.getDisplayFields().forEach(field -> values.add(toText(pRecord.getRecordField(field.getCode()), pSource)));
        final List<List<TextValue>> rows = new ArrayList<>();
        // columnsBefore counts the columns of earlier sibling sub-steps and their descendants.
        // Example: parent fields A,B; sub-step S1 with 2 fields, S2 with 1; an S2 child row is
        // A,B, two blanks, then its value. Columns after the child's block are not padded.
        int columnsBefore = 0;
        for (SubBaseModuleStep subStep : getSubSteps(pStep))
        {
            for (DataRecord child : pRecord.getChildRecordsByStepCode(subStep.getCode()))
            {
                for (List<TextValue> childRow : toRows(child, subStep, pSource))
                {
                    List<TextValue> row = new ArrayList<>(values);
                    row.addAll(Collections.nCopies(columnsBefore, new TextValue("")));
                    row.addAll(childRow);
                    rows.add(row);
                }
            }
            columnsBefore += getColumnCount(subStep);
        }
        // A record without descendant rows gives its own values as the single row. A record with
        // descendants appears only in their rows and never alone.
        return rows.isEmpty() ? new ArrayList<>(List.of(values)) : rows;
    }

    private TextValue toText(DataRecord.DataRecordField pField, CSSDataSource pSource)
    {
        if (pField == null || FlexCommonUtils.isEmpty(pField.getStringValue()))
        {
            return new TextValue("");
        }
        final DataTypeEnum dataType = pField.getFieldDef().getDataType();
        if (dataType == DataTypeEnum.Date || dataType == DataTypeEnum.TimeStamp)
        {
            // The data source parses the stored value; when it yields no milliseconds, its display
            // value is written unchanged.
            final CSSDataSource.DateParseResponse date = pSource.getMillisecondsFromDateTimeField(pField);
            if (date.milliseconds() == null)
            {
                return new TextValue(date.displayValue());
            }
            // The milliseconds are shown at UTC, in the date format for Date and the date-time
            // format for TimeStamp, with English locale text.
            return new TextValue(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.milliseconds()), ZoneOffset.UTC)
                    .format((dataType == DataTypeEnum.Date ? mOutputConfiguration.getDefaultDateFormat()
                            : mOutputConfiguration.getDefaultDateTimeFormat()).withLocale(Locale.ENGLISH)));
        }
        return new TextValue(pField.getStringValue());
    }

    private static int getColumnCount(BaseModuleStep pStep)
    {
        // Own display fields plus the fields of all descendant sub-steps: the width addHeaders
        // gives that step.
        return pStep.getDisplayFields().size() + getSubSteps(pStep).stream().mapToInt(SingleRowOutputStrategy::getColumnCount).sum();
    }

    private static List<SubBaseModuleStep> getSubSteps(BaseModuleStep pStep)
    {
        // A null sub-step list counts as empty, which ends the recursion in addHeaders, toRows and
        // getColumnCount.
        return Objects.requireNonNullElse(pStep.getSubSteps(), List.of());
    }

    /**
     * Each write uses a default container style, so no indentation, and casts the document to a
     * presentational one.
     */
    private void writeRows(List<DataRow> pRows)
    {
        ((IPresentationalDoc) getOutputDocument()).writeData(pRows, ContainerStyle.builder().build());
    }
}
