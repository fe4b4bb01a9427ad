/*
 * Reads stored step data from one XML file per step and turns each row into a DataRecord whose
 * date fields also carry formatted display text. getData resolves the file from the folder
 * property and the step's name, streams the rows through the plan XML streamer, and maps each one
 * through RecordUtils and then toShownDates. getTotalCount reuses getData and counts the records
 * it yields. getMillisecondsFromDateTimeField reads the stored long text back as milliseconds, so
 * dates are formatted for display while the stored value stays the number.
 */
package jaltenix.css.core.environment;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.css.core.util.RecordUtils;
import jaltenix.css.migration.MigrationPluginOperation;
import jaltenix.css.migration.groovy.MigrationGroovyUtils;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;

/**
 * A stored source of step data (a plan, or a baseline request's output): its step files
 * {@code <M>-<S>.xml} lie in the folder the property __FILE_LOCATION names. A step's records come
 * with their sub-step records, so sub-steps read nothing of their own. Date values are stored as
 * epoch milliseconds and shown as the environments show theirs ("yyyy-MM-dd HH:mm:ss", UTC).
 */
public class FileDataSource extends CSSDataSource
{
    public static final String FILE_LOCATION = "__FILE_LOCATION";
    /**
     * Same pattern the migration Groovy utilities use, so dates read from files look like the
     * dates they produce.
     */
    private static final DateTimeFormatter SHOWN_DATE_FORMAT = DateTimeFormatter.ofPattern(MigrationGroovyUtils.DATE_FORMAT);

    public FileDataSource(String pName, Map<String, Serializable> pProperties)
    {
        super(pName, pProperties);
    }

    @Override
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentFetchingException
    {
        // Counting parses the whole file on each call; try-with-resources closes the stream once
        // it is counted.
        try (Stream<DataRecord> records = getData(pFetchContext))
        {
            return (int) records.count();
        }
    }

    @Override
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentFetchingException
    {
        // Any context with a parent gets an empty stream, so getTotalCount returns 0 for it.
        if (pFetchContext.getParentContext() != null)
        {
            return Stream.empty();
        }
        BaseModuleStep step = pFetchContext.getBaseModuleStep();
        // The cast needs the property to hold a File; a value of any other type throws
        // ClassCastException.
        File file = new File((File) getProperties().get(FILE_LOCATION), new BaselineFilename("", pFetchContext.getModuleStep()).getNameWithExt());
        // The default entity is passed as null; any other entity is passed by its name.
        String entityName = pFetchContext.getEntity().isDefaultEntity() ? null : pFetchContext.getEntity().getName();
        try
        {
            // A missing file throws FileNotFoundException, an IOException, which the catch below
            // wraps.
            return MigrationPluginOperation.getPlanRecordsXMLStreamer(entityName, step)
                                           .processXmlStream(new FileInputStream(file), row -> toShownDates(RecordUtils.toDataRecordFromXMLRecord(row, step)));
        }
        catch (IOException | XMLStreamException e)
        {
            throw new EnvironmentFetchingException(String.format("Step data %s of %s could not be read", file.getName(), getName()), e);
        }
    }

    @Override
    public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField)
    {
        // A null value is read as empty text instead of throwing.
        String value = Objects.toString(pField.value(), "");
        // Example: stored text "86400000" gives 86400000 milliseconds and no display text; text
        // that is not a long gives null milliseconds and the text itself.
        return FlexCommonUtils.isLong(value) ? new DateParseResponse(Long.parseLong(value), null) : new DateParseResponse(null, value);
    }

    /**
     * Shows each stored date of the record and its child records as a date.
     */
    private static DataRecord toShownDates(DataRecord pRecord)
    {
        for (DataRecord.DataRecordField field : pRecord.getRecordFields())
        {
            DataTypeEnum dataType = field.getFieldDef().getDataType();
            if ((dataType == DataTypeEnum.Date || dataType == DataTypeEnum.TimeStamp) && FlexCommonUtils.isLong(field.getStringValue()))
            {
                // Example: 86400000 is shown as 1970-01-02 00:00:00 in UTC; only the display value
                // changes, and the stored value stays as it was.
                field.setDisplayValue(LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(field.getStringValue())), ZoneOffset.UTC)
                                                   .format(SHOWN_DATE_FORMAT));
            }
        }
        // Recurses into every child list, so records nested at any depth are formatted; the record
        // is changed in place and then returned to the row mapper.
        pRecord.getChildRecords().values().forEach(children -> children.forEach(FileDataSource::toShownDates));
        return pRecord;
    }
}
