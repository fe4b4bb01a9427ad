/*
 * Browser-driven migration step for the cloud UI. Before metadata processing it logs into the
 * environment through OracleCloudDriver. It also exposes a descriptive flexfield metadata service,
 * a Groovy evaluation helper and an extra package in which browser action classes are scanned.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadataService;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;

import java.util.List;

public class OracleCloudBrowserMigration extends MigrationStepTypeBrowser {

    private final DffMetadataService mDffService;

    public OracleCloudBrowserMigration(CSSEnvironment pEnvironment, MigrationGroovyBinding pBindings, MigrationObject pMigration, MigrationExecutionContext pSContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pBindings, pMigration, pSContext,pInstrumentation);
        // One service is created per step instance and shared through getDffMetadataService.
        this.mDffService = new DffMetadataService(pEnvironment);
    }

    protected void beforeMetadataProcessing(MigrationStep pStep) {
        // The environment must be an OracleCloudEnvironment, or the cast fails before any login
        // attempt.
        OracleCloudEnvironment env = (OracleCloudEnvironment) getEnvironment();
        OracleCloudDriver driver = new OracleCloudDriver(getBrowserDriver());
        driver.login(env);
    }

    public DffMetadataService getDffMetadataService() {
        return this.mDffService;
    }

    public String evaluateGroovy(String pScript) {
        // The script result is cast, so a non-String result throws ClassCastException, while null
        // passes through as null.
        return (String) runGroovy(pScript);
    }

    protected String getAdditionalBrowserActionPackageToScan() {
        return "jaltenix.css.oracle.cloud.migration.impl.browser.action";
    }
}
