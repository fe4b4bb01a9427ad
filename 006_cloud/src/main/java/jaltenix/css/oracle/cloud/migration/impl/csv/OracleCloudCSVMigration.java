/*
 * Runs an Oracle Cloud CSV migration step: CSV files are written per migration level, then written
 * out with an XML metadata file, zipped and uploaded. beforeMetadataProcessing prepares each level
 * that names a CSV file, processCSVFiles writes the XML into the CSV output directory before that
 * directory is zipped and Base64-encoded, and uploadZipContent sends the result through
 * OracleCloudCSVUploader.
 */
package jaltenix.css.oracle.cloud.migration.impl.csv;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.csv.MigrationCSVFile;
import jaltenix.css.migration.type.impl.csv.MigrationStepTypeCSV;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.csv.soap.OracleCloudCSVUploader;
import jaltenix.css.oracle.cloud.migration.utils.OracleCloudMigrationFileUploadUtils;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

public class OracleCloudCSVMigration extends MigrationStepTypeCSV
{
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudCSVMigration.class.getName());

	public OracleCloudCSVMigration(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
		super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
	}

	@Override
	protected void beforeMetadataProcessing(MigrationStep pStep) {
		super.beforeMetadataProcessing(pStep);

		// Levels without a CSV file name are not prepared, so they produce no CSV output.
		for (MigrationLevel level : this.getMigrationObject().getMigrationLevels()) {
			if(FlexCommonUtils.isNotEmpty(level.getCsvFileName())) {
				this.beforeLevelMigrate(level);
			}
		}
	}

	/**
	 * Every value is quoted and nulls become empty strings, so a null and an empty value are
	 * written the same way.
	 */
	protected CSVFormat getCSVFormat() {
		return CSVFormat.DEFAULT.builder()
			.setQuoteMode(QuoteMode.ALL)//Quote every value
			.setNullString("")//Write nulls as empty strings
			.setRecordSeparator("\n")//Use \n as record separator
			.build();
	}

	protected MigrationUploadResponseObject processCSVFiles(Map<String, MigrationCSVFile> pCSVFiles, MigrationStep pStep) throws MigrationAPIException {
		// The instance is not kept; CSV column names in the XML pass through resolveCsvColumnName.
		// The XML goes to the same CSV output directory that is zipped next.
		new CSVSetupXMLFile(this.getXMLOutputFile(), pStep, this.getMigrationObject(), (columnName) ->  this.resolveCsvColumnName(columnName));

		// The zip is named per step and built from the CSV output directory, with the execution
		// root directory also passed in, and is uploaded as Base64 text.
		return this.uploadZipContent(
				OracleCloudMigrationFileUploadUtils.createZipFileAndGetBase64Content(
				this.getZipFileNameForUpload(pStep),
				this.getCSVOutputDirectory(),
				this.getExecutionContext().getExecutionRootDirectory()));
	}

	/**
	 * The environment is cast to OracleCloudEnvironment, so this step assumes it runs against that
	 * environment type.
	 */
	protected MigrationUploadResponseObject uploadZipContent(String pBase64ZipContent) {
		try {
			return new OracleCloudCSVUploader((OracleCloudEnvironment)this.getEnvironment()).upload(this.getMigrationObject(), pBase64ZipContent);
		} catch (Exception e) {
			// Every exception, the cast included, becomes an "ERROR" response carrying the
			// exception message instead of being thrown.
			return new MigrationUploadResponseObject("CSV Upload Details", "ERROR", e.getMessage());
		}
	}

	private File getXMLOutputFile() {
		return Paths.get(this.getCSVOutputDirectory().toString(), "ASM_SETUP_CSV_METADATA.xml").toFile();
	}
}
