/*
 * Static builders for report tests, plus a data source that serves rows from memory instead of a
 * database. headerWithLines builds the header step HDR (ID, NAME) with its sub-step LINES
 * (LINE_ID, AMOUNT), using field and stepSql. A parameter joins l.header_id to the parent's h.id.
 * row builds a row map from code/value pairs, and MemoryDataSource returns such rows for a step
 * code.
 */
package jaltenix.css.report;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlDerivedTable;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlTable;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStepParameter;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Metadata of a header step (ID, NAME) with a lines sub-step (LINE_ID, AMOUNT) joined by header id,
 * and an in-memory data source.
 */
public final class ReportTestFixtures
{
    /**
     * Only static members, so no instances are made.
     */
    private ReportTestFixtures()
    {
    }

    /** Rows by step code; each row a map of column label to value. */
    public static class MemoryDataSource extends CSSDataSource
    {
        /**
         * Held as given, so later changes by the caller show up in later fetches.
         */
        private final Map<String, List<Map<String, Serializable>>> mRows;

        public MemoryDataSource(String pName, Map<String, List<Map<String, Serializable>>> pRows)
        {
            super(pName, new HashMap<>());
            mRows = pRows;
        }

        @Override
        public Integer getTotalCount(ModuleStepFetchContext pContext)
        {
            // An unknown step code counts as 0 rows.
            return mRows.getOrDefault(pContext.getBaseModuleStep().getCode(), List.of()).size();
        }

        @Override
        public Stream<DataRecord> getData(ModuleStepFetchContext pContext)
        {
            // Only the step code picks the rows; parent values and where clauses in the context
            // are not applied. Each call builds new records, adding one field per map entry.
            return mRows.getOrDefault(pContext.getBaseModuleStep().getCode(), List.of()).stream().map(row -> {
                DataRecord record = new DataRecord(pContext.getBaseModuleStep());
                row.forEach(record::addRecordField);
                return record;
            });
        }

        @Override
        public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField)
        {
            return null;
        }
    }

    public static ModuleStepField field(String pCode, String pSelectSql, String pIdentifying)
    {
        ModuleStepField field = new ModuleStepField();
        field.setCode(pCode);
        // The name equals the code, so header rows and lookups can use either.
        field.setName(pCode);
        field.setDataType(DataTypeEnum.String);
        field.setIdentifying(pIdentifying);
        // One select expression per field, e.g. "h.id" for ID.
        field.setFieldSqls(List.of(List.of(new FieldSql(pSelectSql))));
        return field;
    }

    public static ModuleStepSql stepSql(String pTableCode, String pObjectName, String pAlias, String pWhere)
    {
        ModuleStepSqlDerivedTable derived = new ModuleStepSqlDerivedTable();
        derived.setSchema("APP");
        derived.setObjectName(pObjectName);
        ModuleStepSqlTable table = new ModuleStepSqlTable();
        table.setCode(pTableCode);
        table.setDerivedTables(List.of(derived));
        ModuleStepSql sql = new ModuleStepSql();
        // The FROM names the table by its code with a leading colon plus the alias, e.g. ":HDR_T
        // h". The step table with that code maps to APP and the given object name.
        sql.setFrom(":" + pTableCode + " " + pAlias);
        sql.setWhere(pWhere);
        sql.setStepSqlTables(List.of(table));
        return sql;
    }

    /** The header step HDR with its sub-step LINES, in a module step MOD-HDR. */
    public static ModuleStep headerWithLines()
    {
        SubBaseModuleStep lines = new SubBaseModuleStep();
        lines.setCode("LINES");
        lines.setName("Lines");
        // Mutable lists, so a test can add fields to these steps.
        lines.setFields(new ArrayList<>(List.of(field("LINE_ID", "l.id", "I"), field("AMOUNT", "l.amount", null))));
        lines.setStepSql(List.of(stepSql("LINE_T", "LINES", "l", null)));
        SubBaseModuleStepParameter parameter = new SubBaseModuleStepParameter();
        // The join compares LINES' l.header_id to the parent's h.id with "=", taking the value
        // from the parent field ID.
        parameter.setParentFieldCode("ID");
        parameter.setParentSqlField("h.id");
        parameter.setThisSqlField("l.header_id");
        parameter.setJoinOperator("=");
        lines.setParameters(List.of(List.of(parameter)));

        TopLevelBaseModuleStep header = new TopLevelBaseModuleStep();
        header.setCode("HDR");
        header.setName("Headers");
        header.setFields(new ArrayList<>(List.of(field("ID", "h.id", "I"), field("NAME", "h.name", null))));
        // The header's where clause keeps only rows with h.active = 'Y'; LINES has none.
        header.setStepSql(List.of(stepSql("HDR_T", "HEADERS", "h", "h.active = 'Y'")));
        header.setSubSteps(List.of(lines));

        ModuleStep moduleStep = new ModuleStep();
        moduleStep.setModuleCode("MOD");
        moduleStep.setCode("HDR");
        moduleStep.setName("Headers");
        moduleStep.setBaseTopLevelStepObject(header);
        return moduleStep;
    }

    public static SubBaseModuleStep linesStep(ModuleStep pModuleStep)
    {
        // Depends on headerWithLines giving LINES as the first and only sub-step.
        return pModuleStep.getBaseTopLevelStepObject().getSubSteps().get(0);
    }

    public static Map<String, Serializable> row(Serializable... pCodeValues)
    {
        Map<String, Serializable> row = new HashMap<>();
        // Values come in code, value pairs, e.g. row("ID", "1", "NAME", "a") gives {ID=1, NAME=a}.
        // An odd count throws ArrayIndexOutOfBoundsException, a non-String code throws
        // ClassCastException, and a repeated code keeps the later value.
        for (int i = 0; i < pCodeValues.length; i += 2)
        {
            row.put((String) pCodeValues[i], pCodeValues[i + 1]);
        }
        return row;
    }
}
