/*
 * Migration step type that writes CSV data as a pipe-delimited .dat file and uploads it to the
 * cloud over REST. Before metadata processing it prepares each level that names a CSV file. The
 * inherited CSV machinery uses getCSVFileName and getCSVFormat to write the output.
 * processCSVFiles then finds exactly one .dat file in the output directory, Base64-encodes it and
 * hands it to OracleCloudDataFileUploader. Any failure on the upload path becomes an ERROR
 * response instead of an exception.
 */
package jaltenix.css.oracle.cloud.migration.impl;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.csv.MigrationCSVFile;
import jaltenix.css.migration.type.impl.csv.MigrationStepTypeCSV;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.datafile.rest.OracleCloudDataFileUploader;
import jaltenix.css.oracle.cloud.migration.utils.OracleCloudMigrationFileUploadUtils;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

public class OracleCloudDataFileMigration extends MigrationStepTypeCSV {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudDataFileMigration.class.getName());
    /**
     * The English locale keeps the month abbreviation the same whatever the JVM default locale is.
     * MMM gives a form such as Jan, which is upper-cased later.
     */
    private static final DateTimeFormatter DATA_FILE_NAME_TS = DateTimeFormatter.ofPattern("dd_MMM_yyyy_HH_mm_ss", Locale.ENGLISH);

    public OracleCloudDataFileMigration(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }

    // Prepare every level that has a CSV file name before metadata processing
    @Override
    protected void beforeMetadataProcessing(MigrationStep pStep) {
        super.beforeMetadataProcessing(pStep);

        for (MigrationLevel level : getMigrationObject().getMigrationLevels()) {
            // Levels with a null or empty CSV file name are skipped and get no preparation.
            if (FlexCommonUtils.isNotEmpty(level.getCsvFileName())) {
                beforeLevelMigrate(level);
            }
        }
    }

    // Base name + upper-cased timestamp with a .dat extension
    protected String getCSVFileName(MigrationLevel pLevel) {
        // The clock is read on every call. A level named Items yields
        // Items_<dd>_<MON>_<yyyy>_<HH>_<mm>_<ss>.dat with a month such as JAN, and two calls in
        // different seconds give different names.
        return String.format("%s_%s.dat", pLevel.getCsvFileName(), LocalDateTime.now().format(DATA_FILE_NAME_TS).toUpperCase());
    }

    // Pipe-delimited, no quotes, backslash escape, System newline
    protected CSVFormat getCSVFormat() {
        // With quoting off, a pipe or backslash inside a value is written with a backslash escape
        // instead of being quoted.
        return CSVFormat.DEFAULT
                .builder()
                .setDelimiter("|")
                .setQuote(null)
                .setQuoteMode(QuoteMode.NONE)
                .setEscape('\\')
                .setRecordSeparator(System.lineSeparator())
                .build();
    }

    // Encodes the .dat file as Base64 and uploads it to Oracle Cloud using REST API
    protected MigrationUploadResponseObject processCSVFiles(Map<String, MigrationCSVFile> pCSVFiles, MigrationStep pStep){
        try {
            // This throws MigrationTranslationException when it finds zero or several files; the
            // catch below turns that into an ERROR response.
            File datFile = resolveDatFileForUpload(pCSVFiles);
            String base64Content = OracleCloudMigrationFileUploadUtils.getBase64ContentFromFile(datFile);

            // Only the file's name is sent with the content, not its path.
            OracleCloudDataFileUploader.DataFileResponse response = new OracleCloudDataFileUploader((OracleCloudEnvironment) getEnvironment()).upload(base64Content, datFile.getName());

            MigrationUploadResponseObject result = new MigrationUploadResponseObject();
            result.setStatus(response.status());
            result.setUploadDetailsName("Data File Import Details");
            result.setDetailedLogs(response.logs());
            result.setUserLogs(response.userSummary());
            return result;
        } catch (Exception pE) {
            LOG.logSevere("processCSVFiles", pE, "Data file upload failed: {0}", pE.getMessage());
            return new MigrationUploadResponseObject("Data File Import Details", "ERROR", pE.getMessage());
        }
    }

    // Return the single .dat file to upload, throws if zero or multiple .dat files exist
    private File resolveDatFileForUpload(Map<String, MigrationCSVFile> pCSVFiles){
        // The linked set drops duplicates and keeps key order for the error message. Keys Items
        // and Items.dat that resolve to the same file count once.
        Set<File> datFiles = new LinkedHashSet<>();

        if(FlexCommonUtils.isNotEmpty(pCSVFiles)){
            for (String fileKey : pCSVFiles.keySet()){
                File candidate = resolveDatFileCandidate(fileKey);
                if (candidate != null){
                    datFiles.add(candidate);
                }
            }
        }

        if (datFiles.isEmpty()){
            // This fallback runs only when no key resolved, and it takes any file in the output
            // directory ending in .dat. listFiles gives null when the directory can't be listed,
            // which counts as none found.
            File[] scannedDatFiles = getCSVOutputDirectory().toFile().listFiles((dir, name) -> name.endsWith(".dat"));
            if (scannedDatFiles != null){
                datFiles.addAll(Arrays.asList(scannedDatFiles));
            }
        }

        if (datFiles.isEmpty()){
            throw new MigrationTranslationException("No .dat file found to upload");
        }
        if (datFiles.size() > 1){
            throw new MigrationTranslationException(String.format(
                    "Expected a single .dat file to upload but found %d: %s",
                    datFiles.size(),
                    datFiles.stream().map(File::getName).toList()));
        }

        // Exactly one entry remains at this point.
        return datFiles.iterator().next();
    }

    // Resolve one key from pCSVFiles to an existing .dat path supporting both keys with and without extension
    private File resolveDatFileCandidate(String pFileKey){
        List<File> candidates = new ArrayList<>();
        // The key as given is tried first and accepted only if its name ends in .dat; otherwise
        // .dat is appended. Items tries Items then Items.dat, and Items.dat tries only itself.
        // Items.csv tries Items.csv, which is rejected, then Items.csv.dat.
        candidates.add(getCSVOutputDirectory().resolve(pFileKey).toFile());
        if(!pFileKey.endsWith(".dat")){
            candidates.add(getCSVOutputDirectory().resolve(pFileKey + ".dat").toFile());
        }

        for(File candidate : candidates){
            if(candidate.exists() && candidate.getName().endsWith(".dat")){
                return candidate;
            }
        }

        // Null means neither path exists with a .dat name, and the caller just skips the key.
        return null;
    }
}
