package jaltenix.css.migration.type.impl.csv;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.commons.csv.CSVFormat;

/**
 * Migrates records into files instead of a live target: each level naming a CSV file gets one file
 * whose columns are the level's action detail API field names, and each migrated record of the
 * level becomes a row holding its resolved action detail values. When the records are done the
 * files are closed and handed to {@link #processCSVFiles}, which uploads them; its response
 * decides the migration status.
 */
public abstract class MigrationStepTypeCSV extends MigrationStepType {
    private static final String CLZ_NAM = MigrationStepTypeCSV.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Open files by the level's CSV file name, so a level prepared twice keeps one file.
     */
    private final Map<String, MigrationCSVFile> mCSVFiles = new LinkedHashMap<>();
    /**
     * Row being built for each record, by record identity.
     */
    private final Map<DataRecord, Map<String, String>> mRows = new IdentityHashMap<>();

    public MigrationStepTypeCSV(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
                                MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }

    /**
     * Uploads the written files, keyed by file name.
     */
    protected abstract MigrationUploadResponseObject processCSVFiles(Map<String, MigrationCSVFile> pCSVFiles, MigrationStep pStep)
            throws MigrationAPIException;

    /**
     * The level's CSV file name, with ".csv" added when it has no extension.
     */
    protected String getCSVFileName(MigrationLevel pLevel) {
        String name = pLevel.getCsvFileName();
        return name.contains(".") ? name : name + ".csv";
    }

    protected CSVFormat getCSVFormat() {
        return CSVFormat.DEFAULT;
    }

    /**
     * A column name in the metadata may be a Groovy script (see isGroovyScript); its result is the
     * name.
     */
    protected String resolveCsvColumnName(String pColumnName) {
        Object resolved = runGroovyOrLiteral(pColumnName);
        return resolved == null ? null : resolved.toString();
    }

    /**
     * Directory holding only this migration object's files: the step output directory plus the
     * migration object name.
     */
    protected Path getCSVOutputDirectory() {
        Path directory = getStepOutputDirectory().resolve(CoreUtils.sanitizeFilename(getMigrationObject().getName(), 255));
        try {
            Files.createDirectories(directory);
        } catch (IOException pE) {
            throw new UncheckedIOException(pE);
        }
        return directory;
    }

    protected String getZipFileNameForUpload(MigrationStep pStep) {
        return CoreUtils.sanitizeFilename(pStep.getCode() + "_" + getMigrationObject().getName(), 251) + ".zip";
    }

    /**
     * Opens the level's file (header row included) the first time the level is prepared.
     */
    @Override
    protected void beforeLevelMigrate(MigrationLevel pLevel) {
        super.beforeLevelMigrate(pLevel);
        String csvName = pLevel.getCsvFileName();
        if (FlexCommonUtils.isEmpty(csvName) || mCSVFiles.containsKey(csvName)) {
            return;
        }
        try {
            Path file = getCSVOutputDirectory().resolve(getCSVFileName(pLevel));
            LOG.logFine("beforeLevelMigrate", "Opening {0} for level {1}", file, pLevel.getStepName());
            mCSVFiles.put(csvName, new MigrationCSVFile(file.toFile(), getCSVFormat(), getColumnNames(pLevel, this::resolveCsvColumnName)));
        } catch (IOException pE) {
            throw new MigrationTranslationException(pE);
        }
    }

    /**
     * The level's distinct API field names over all its actions, in action detail sequence order,
     * each passed through pColumnResolver.
     */
    public static List<String> getColumnNames(MigrationLevel pLevel, Function<String, String> pColumnResolver) {
        Set<String> columns = new LinkedHashSet<>();
        if (pLevel.getLevelActions() != null) {
            pLevel.getLevelActions().stream()
                  .map(LevelAction::getActionDetails)
                  .filter(details -> details != null)
                  .flatMap(List::stream)
                  .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
                  .map(ActionDetail::getApiFieldName)
                  .filter(FlexCommonUtils::isNotEmpty)
                  .map(pColumnResolver)
                  .forEach(columns::add);
        }
        return new ArrayList<>(columns);
    }

    /**
     * Stores the value under the detail's column in the record's row. Details without an API field
     * name only feed variables.
     */
    @Override
    protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue) {
        String column = pCtx.actionDetail().getApiFieldName();
        if (FlexCommonUtils.isNotEmpty(column)) {
            mRows.computeIfAbsent(pCtx.dataRecord(), r -> new LinkedHashMap<>()).put(resolveCsvColumnName(column), pActionDetailValue);
        }
        return new ActionDetailResponse();
    }

    /**
     * Writes the record's row into its level's file once the record is done.
     */
    @Override
    protected void afterMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords,
                                      MigrationStepObjectResult.MigrationStepRecordResult pRecordResult) {
        super.afterMigrateRecord(pRecord, pParentRecords, pRecordResult);
        Map<String, String> row = mRows.remove(pRecord.record());
        MigrationCSVFile file = pRecord.migrationLevel() == null ? null : mCSVFiles.get(pRecord.migrationLevel().getCsvFileName());
        if (row == null || file == null || pRecordResult.result().getStatus() == ProcessStatusEnum.ERROR) {
            return;
        }
        try {
            file.writeRow(row);
        } catch (IOException pE) {
            throw new MigrationTranslationException(pE);
        }
    }

    /**
     * After the records (and the cleanup that closes the files), uploads the files when the
     * records migrated without error and at least one row was written. An ERROR upload response,
     * or an exception, makes the result ERROR with the details as error; the upload logs are kept
     * in the step output directory.
     */
    @Override
    public MigrationStepObjectResult migrate(List<DataRecord> pRecords, MigrationStep pStep) throws MigrationTranslationException {
        final String methodName = "migrate";
        MigrationStepObjectResult result = super.migrate(pRecords, pStep);
        if (result.getStatus() == ProcessStatusEnum.ERROR || mCSVFiles.values().stream().allMatch(f -> f.getRowCount() == 0)) {
            return result;
        }
        Map<String, MigrationCSVFile> filesByName = new LinkedHashMap<>();
        mCSVFiles.values().forEach(f -> filesByName.put(f.getFile().getName(), f));
        try {
            MigrationUploadResponseObject response = processCSVFiles(filesByName, pStep);
            LOG.logInfo(methodName, "Upload of {0} ended with {1}", getMigrationObject().getName(), response.getStatus());
            writeUploadLog(response);
            if (!"SUCCESS".equals(response.getStatus())) {
                result.setStatus(ProcessStatusEnum.ERROR);
                result.setErrors(List.of(response.getUploadDetailsName() + ": " + response.getDetailedLogs()));
            }
        } catch (Exception pE) {
            LOG.logSevere(methodName, pE, "Upload of {0} failed", getMigrationObject().getName());
            result.setStatus(ProcessStatusEnum.ERROR);
            result.setErrors(List.of(String.valueOf(pE.getMessage())));
        }
        return result;
    }

    private void writeUploadLog(MigrationUploadResponseObject pResponse) throws IOException {
        String name = FlexCommonUtils.isNotEmpty(pResponse.getUploadDetailsName()) ? pResponse.getUploadDetailsName() : "Upload Details";
        StringBuilder text = new StringBuilder("Status: ").append(pResponse.getStatus()).append('\n');
        if (FlexCommonUtils.isNotEmpty(pResponse.getUserLogs())) {
            text.append(pResponse.getUserLogs()).append('\n');
        }
        if (FlexCommonUtils.isNotEmpty(pResponse.getDetailedLogs())) {
            text.append('\n').append(pResponse.getDetailedLogs()).append('\n');
        }
        Files.writeString(getStepOutputDirectory().resolve(CoreUtils.sanitizeFilename(name, 251) + ".log"), text, StandardCharsets.UTF_8);
    }

    /**
     * Closes every file so its rows are on disk before the upload.
     */
    @Override
    protected void cleanup() {
        for (MigrationCSVFile file : mCSVFiles.values()) {
            try {
                file.close();
            } catch (IOException pE) {
                LOG.logWarning("cleanup", pE, "Failed to close {0}", file.getFile());
            }
        }
        mRows.clear();
    }
}
