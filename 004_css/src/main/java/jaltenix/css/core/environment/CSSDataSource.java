package jaltenix.css.core.environment;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;

import java.io.Serializable;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Something a report reads step data from: a source environment or a stored baseline.
 */
public abstract class CSSDataSource {

    private final String mName;
    private final Map<String, Serializable> mProperties;

    protected CSSDataSource(String pName, Map<String, Serializable> pProperties) {
        mName = pName;
        mProperties = pProperties;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Serializable> getProperties() {
        return mProperties;
    }

    /**
     * Number of records the step would fetch in the given context.
     */
    public abstract Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException;

    /**
     * The step's records in the given context, one DataRecord per row.
     */
    public abstract Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException;

    /**
     * Reads a date or timestamp field value of this source as epoch milliseconds, or as a text
     * to show instead when the value is not a date.
     */
    public abstract DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField);

    /**
     * Releases what the source holds (connections, sessions). Does nothing by default.
     */
    public void cleanup() {
    }

    /**
     * Epoch milliseconds of a date value, or null with the text to show instead.
     */
    public record DateParseResponse(Long milliseconds, String displayValue) implements Serializable {
    }
}
