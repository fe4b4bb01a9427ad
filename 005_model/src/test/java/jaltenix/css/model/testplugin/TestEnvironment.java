/*
 * A data source for the test plug-in whose only real data comes from getData, which turns the
 * TEST_NOTE property into records. Every other lookup returns an empty collection, false, zero or
 * its input unchanged. getMillisecondsFromDateTimeField reads back the START_DATE strings that
 * getData writes, so a report can order or filter the records by date.
 */
package jaltenix.css.model.testplugin;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/** Environment of the test plug-in: its data are the dates in the property TEST_NOTE. */
public class TestEnvironment extends CSSEnvironment
{
    /**
     * getData later reads TEST_NOTE from the properties handed to the base class here.
     */
    public TestEnvironment(String pName, Map<String, Serializable> pProperties)
    {
        super(pName, pProperties);
    }

    @Override
    public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pConfig, Map<String, String> pReplacementTokens)
    {
        return Map.of();
    }

    @Override
    public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens)
    {
        return List.of();
    }

    @Override
    public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pModuleStepField, Map<String, String> pReplacementTokens)
    {
        return Set.of();
    }

    @Override
    public Set<CSSListItem> evalListData(List<CSSListDataSql> pListDataSqls)
    {
        return Set.of();
    }

    /**
     * No condition ever counts as existing.
     */
    @Override
    protected boolean checkConditionExists0(SQLCheckExistsConditionConfig pConfig)
    {
        return false;
    }

    @Override
    public String getLanguageDisplayName(String pLanguageCode)
    {
        // The language code itself serves as its display name.
        return pLanguageCode;
    }

    @Override
    public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper)
    {
        return List.of();
    }

    /**
     * Reports zero however many records getData yields.
     */
    @Override
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext)
    {
        return 0;
    }

    /**
     * One record per comma-separated date ("yyyy-MM-dd") of TEST_NOTE, named after the entity and the date.
     */
    @Override
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext)
    {
        // String.valueOf turns a missing TEST_NOTE into "null", which gives one record whose date
        // is the text "null". Spaces after commas are not trimmed. The stream is lazy, so records
        // are built only as they are read. For example, two comma-separated dates give two
        // records.
        return Stream.of(String.valueOf(getProperties().get("TEST_NOTE")).split(",")).map(date -> {
            DataRecord record = new DataRecord(pFetchContext.getBaseModuleStep());
            // The entity name and the date, joined by a space, make each record's name distinct
            // within one entity.
            record.addRecordField("SOURCE_NAME", pFetchContext.getEntity().getName() + " " + date);
            record.addRecordField("START_DATE", date);
            return record;
        });
    }

    @Override
    public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField)
    {
        // LocalDate.parse needs ISO yyyy-MM-dd; the date is taken at midnight UTC. For example,
        // the day after the epoch gives 86,400,000. The second argument is left null.
        return new DateParseResponse(LocalDate.parse(pField.getStringValue()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), null);
    }
}
