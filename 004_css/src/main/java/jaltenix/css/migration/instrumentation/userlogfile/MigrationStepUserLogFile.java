/*
 * Collects one row per migrated record while a migration object runs, then writes all of them to
 * an Excel user log with a summary. The step calls afterMigrateRecord for each record, which
 * appends a row and, for a top-level record, raises one status count. afterMigrateStepObject then
 * writes the legend, the counts, the object's errors and the record table in that order, and saves
 * the file. The two before callbacks do nothing. Counts and rows are never reset, so an instance
 * covers a single migration object.
 */
package jaltenix.css.migration.instrumentation.userlogfile;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationStepOutputPaths;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder.MigrationLevelTree;
import jaltenix.css.migration.type.MigrationStepType.RecordTreeContext;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user log of one migration object of a step: the run info legend, the record counts and one
 * row per migrated record (level, record, action, status, messages). It is written to
 * {@code <step output directory>/UserLog-<migration>.xlsx} once the object has been migrated.
 */
public class MigrationStepUserLogFile implements IMigrationStepInstrumentation {

    private static final String CLZ_NAM = MigrationStepUserLogFile.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final MigrationExecutionContext mContext;
    private final MigrationStep mStep;
    private final MigrationObject mMigrationObject;
    private final boolean mBrowser;
    private final int mTotalRecordCount;
    /**
     * Rows in the order records finished, child records included; they go under the header row
     * when the file is written.
     */
    private final List<DataRow> mRecordRows = new ArrayList<>();
    /**
     * These three count top-level records only and are subtracted from mTotalRecordCount to get
     * the not-migrated figure.
     */
    private int mSuccessCount;
    private int mErrorCount;
    private int mSkippedCount;

    /**
     * @param pBrowser          whether the object is migrated in a browser, where the first failed
     *                          record ends the object's migration
     * @param pTotalRecordCount records of the step in the plan, excluded ones included
     */
    public MigrationStepUserLogFile(MigrationExecutionContext pContext, MigrationStep pStep, MigrationObject pMigrationObject,
                                    boolean pBrowser, int pTotalRecordCount) {
        mContext = pContext;
        mStep = pStep;
        mMigrationObject = pMigrationObject;
        mBrowser = pBrowser;
        mTotalRecordCount = pTotalRecordCount;
    }

    /**
     * Nothing is recorded before the object or before a record; the log is built only from record
     * results.
     */
    @Override
    public void beforeMigrateStepObject(MigrationExecutionContext pContext, MigrationStep pStep, MigrationObject pMigrationObject) {
    }

    @Override
    public void beforeMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords, MigrationLevelTree pLevel) {
    }

    @Override
    public void afterMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords,
                                   MigrationStepObjectResult.MigrationStepRecordResult pRecordResult) {
        ProcessStatusEnum status = pRecordResult.result().getStatus();
        // only top-level records are counted; child records are listed
        if (pParentRecords.isEmpty()) {
            // Any status other than ERROR or SKIPPED counts as a success.
            if (status == ProcessStatusEnum.ERROR) {
                mErrorCount++;
            } else if (status == ProcessStatusEnum.SKIPPED) {
                mSkippedCount++;
            } else {
                mSuccessCount++;
            }
        }
        // Errors come before warnings, and all of them are joined by newlines into the single
        // Messages cell.
        List<String> messages = new ArrayList<>(pRecordResult.result().getErrors());
        messages.addAll(pRecordResult.result().getWarnings());
        // The cell order must match the Level, Record, Action, Status, Messages header built when
        // the file is written.
        mRecordRows.add(new DataRow(new TextValue(pRecord.record().getStep().getCode()),
                                    new TextValue(pRecord.record().getRecordDisplayIdentifier()),
                                    new TextValue(pRecord.action().name()),
                                    new TextValue(status.name()),
                                    new TextValue(String.join("\n", messages))));
    }

    @Override
    public void afterMigrateStepObject(MigrationObject pMigrationObject, MigrationStepObjectResult pResult) {
        final String methodName = "afterMigrateStepObject";
        // The file goes in the step's output directory for this module, step and entity, with the
        // migration name passed through sanitizeFilename.
        File file = MigrationStepOutputPaths.resolve(mContext, mMigrationObject.getCoreModuleName(), mMigrationObject.getStepName(),
                                                     mStep.getEntityName())
                                            .resolve("UserLog-" + CoreUtils.sanitizeFilename(mMigrationObject.getName(), 200) + ".xlsx")
                                            .toFile();
        LOG.logFinerEntering(methodName, file);
        try {
            ExcelOutputDocument document = new ExcelOutputDocument();
            // The legend is written first, so the summary and the record table follow it in the
            // document.
            new MigrationStepUserLogFileLegendWriter(document, new OutputConfiguration(), mContext, mStep, mMigrationObject).write();

            List<DataRow> summary = new ArrayList<>();
            summary.add(countRow("Total Records", mTotalRecordCount));
            summary.add(countRow("Successful", mSuccessCount));
            summary.add(countRow("Errors", mErrorCount));
            summary.add(countRow("Skipped", mSkippedCount));
            // E.g. 10 planned, 6 successful, 1 error and 0 skipped leaves 3; the clamp below keeps
            // the figure at 0 when more records were counted than planned.
            int notMigrated = mTotalRecordCount - mSuccessCount - mErrorCount - mSkippedCount;
            // excluded records, and in a browser the records after the first failed one
            summary.add(countRow(mBrowser ? "Excluded or Not Processed" : "Excluded", Math.max(notMigrated, 0)));
            document.writeData(summary, null);

            // The object's own errors sit between the summary and the record table, one text line
            // each.
            for (String error : pResult.getErrors()) {
                document.writeText(new TextValue(error));
            }

            List<DataRow> records = new ArrayList<>();
            records.add(new DataRow(new TextValue("Level"), new TextValue("Record"), new TextValue("Action"),
                                    new TextValue("Status"), new TextValue("Messages")));
            records.addAll(mRecordRows);
            document.writeData(records, null);
            document.save(file);
        } catch (Exception e) {
            // the user log must not change the outcome of the migration
            LOG.logWarning(methodName, e, "Failed writing user log file {0}", file);
        }
        LOG.logFinerExiting(methodName);
    }

    /**
     * Builds a two-cell row of a label and its count as text, e.g. Errors and 1.
     */
    private static DataRow countRow(String pLabel, int pCount) {
        return new DataRow(new TextValue(pLabel), new TextValue(String.valueOf(pCount)));
    }
}
