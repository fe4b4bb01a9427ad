/*
 * Runs Oracle EBS migrations by supplying the environment, metadata source, step-type factory and
 * Groovy binding factory to the generic migration operation. It also wraps migrations that contain
 * browser steps with a temporary change to the user's date-format preference. Before migration it
 * reads the effective ICX_DATE_FORMAT_MASK from the profile option tables. If that mask is not
 * DD-MON-RRRR, it stores the mask, logs in through a Chromium Playwright session and sets the
 * preference to dd-MMM-yyyy. After migration, if that change was made, it logs in again and
 * restores the stored mask, converted to the preference page's text. The two fields carry state
 * from beforeMigration to afterMigration, so both calls must reach the same instance, in that
 * order.
 */
package jaltenix.css.oracle.ebs;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationPluginOperation;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserScreenshotCollector;
import jaltenix.css.migration.playwright.PlaywrightDriver;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.metadata.OracleEBSMetadataSource;
import jaltenix.css.oracle.ebs.migration.CSSOracleEBSStepTypeFactory;
import jaltenix.css.oracle.ebs.migration.OracleEBSMigrationBindingFactory;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSDriver;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class CSSOracleEBSMigrateOperation extends MigrationPluginOperation<OracleEBSEnvironment> {

    /**
     * Mask read from the database before it was overwritten; afterMigration converts it back into
     * the preference page text.
     */
    private String originalDateFormat;
    /**
     * Set only when beforeMigration actually changed the preference, so afterMigration does not
     * touch a preference it never modified.
     */
    private boolean dateFormatModified = false;

    public CSSOracleEBSMigrateOperation(MigrationExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    @Override
    protected OracleEBSEnvironment createEnvironment(PluginDataSourceInput pPluginSource) {
        return new OracleEBSEnvironment(pPluginSource.getName(), pPluginSource.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource() {
        return new OracleEBSMetadataSource();
    }

    @Override
    public void validate() throws FlexCheckedException {
    }

    @Override
    protected MigrationStepTypeFactory getStepTypeFactory() {
        return new CSSOracleEBSStepTypeFactory();
    }

    @Override
    protected MigrationGroovyBindingFactory<OracleEBSEnvironment> getGroovyBindingFactory() {
        return new OracleEBSMigrationBindingFactory(getMetadataCache(), getExecutionContext());
    }

    @Override
    protected void beforeMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment) {
        super.beforeMigration(pSteps, pEnvironment);

        // Only migrations with at least one BROWSER migration object depend on the UI date format;
        // the others skip both the database query and the browser login.
        if (!hasBrowserSteps(pSteps)) {
            return;
        }

        OracleEBSEnvironment env = (OracleEBSEnvironment) pEnvironment;

        // Null when neither a user-level nor a site-level value exists; in that case nothing is
        // changed and nothing is restored.
        String currentDateFormat = fetchDateFormatFromDB(env);

        // If the date format is not the expected one
        // modify it before executing migration and keep a flag to undo after.
        if (currentDateFormat != null && !"DD-MON-RRRR".equals(currentDateFormat)) {
            originalDateFormat = currentDateFormat;
            dateFormatModified = true;

            // Screenshots from this session go to the before-migration subfolder of the execution
            // output directory.
            BrowserDriver driver = new PlaywrightDriver(getExecutionContext(), PlaywrightBrowserManager.BrowserEnum.CHROMIUM, true, new BrowserScreenshotCollector(resolveBeforeOrAfterMigrationOutputDirectory("before-migration")));
            try {
                OracleEBSDriver ebsDriver = new OracleEBSDriver(driver);

                ebsDriver.login(env);
                ebsDriver.navigateToUserPreferences();
                // dd-MMM-yyyy is the page text that toPreferenceOptionText produces for
                // DD-MON-RRRR, so the preference is set to the expected mask.
                ebsDriver.setPreference("dd-MMM-yyyy");
                ebsDriver.savePreferences();
            } finally {
                // Closed in finally so a failed login or save does not leave the browser running;
                // the exception still propagates out of beforeMigration.
                driver.close();
            }
        }
    }

    @Override
    protected void afterMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment, PluginResult pResult) {
        super.afterMigration(pSteps, pEnvironment, pResult);

        if (!dateFormatModified) {
            return;
        }

        // Re-checks the step list, so a list that lost its browser steps after beforeMigration
        // leaves the changed preference in place.
        if (!hasBrowserSteps(pSteps)) {
            return;
        }

        if (originalDateFormat == null) {
            return;
        }

        OracleEBSEnvironment env = (OracleEBSEnvironment) pEnvironment;

        BrowserDriver driver = new PlaywrightDriver(getExecutionContext(), PlaywrightBrowserManager.BrowserEnum.CHROMIUM, true, new BrowserScreenshotCollector(resolveBeforeOrAfterMigrationOutputDirectory("after-migration")));
        try {
            OracleEBSDriver ebsDriver = new OracleEBSDriver(driver);

            ebsDriver.login(env);
            ebsDriver.navigateToUserPreferences();
            // Example: a stored mask of DD/MM/YYYY is restored as the page option dd/MM/yyyy.
            ebsDriver.setPreference(toPreferenceOptionText(originalDateFormat));
            ebsDriver.savePreferences();
        } finally {
            driver.close();
        }
    }

    /**
     * Example: DD-MON-RRRR becomes dd-MMM-yyyy. Tokens not listed here, such as MM, pass through
     * unchanged.
     */
    private static String toPreferenceOptionText(String pOracleMask) {
        // Converts Oracle date masks to the text that appears in the preferences page.
        return pOracleMask.replace("RRRR", "yyyy").replace("YYYY", "yyyy").replace("RR", "yy").replace("YY", "yy").replace("MON", "MMM").replace("DD", "dd");
    }

    private String fetchDateFormatFromDB(OracleEBSEnvironment pEnv) {
        // Precedence: user-level preference first, then site-level.
        String username = pEnv.getAppUsername();
        // The UNION ALL tags the user-level row (level_id 10004, matched to the app user's id)
        // with 1 and the site-level row (10001) with 2. Ordering by that tag and keeping ROWNUM =
        // 1 returns the user value whenever one exists. The username is escaped before it is
        // formatted into the text and is compared case-insensitively.
        String sql = """
                SELECT profile_option_value
                FROM (
                  SELECT profile_option_value
                  FROM (
                    SELECT fpov.profile_option_value, 1 as DATE_PREFERENCE
                    FROM   fnd_user pu,
                           fnd_profile_option_values fpov,
                           fnd_profile_options fpo
                    WHERE  fpo.profile_option_name = 'ICX_DATE_FORMAT_MASK'
                    AND    fpov.profile_option_id = fpo.profile_option_id
                    AND    fpov.level_id = 10004
                    AND    fpov.level_value = pu.user_id
                    AND    UPPER(pu.user_name) = UPPER('%s')
                
                    UNION ALL
                
                    SELECT fpov.profile_option_value, 2 as DATE_PREFERENCE
                    FROM   fnd_profile_option_values fpov,
                           fnd_profile_options fpo
                    WHERE  fpo.profile_option_name = 'ICX_DATE_FORMAT_MASK'
                    AND    fpov.profile_option_id = fpo.profile_option_id
                    AND    fpov.level_id = 10001
                  )
                  ORDER BY DATE_PREFERENCE
                )
                WHERE ROWNUM = 1
                """.formatted(CoreUtils.escapeSqlParameter(username));
        try {
            List<String> results = pEnv.fetchDataForSql(sql, row -> {
                // The column is read by its upper-case name; a null value is passed through as
                // null.
                Object value = row.get("PROFILE_OPTION_VALUE");
                return value != null ? value.toString() : null;
            });
            return results.isEmpty() ? null : results.get(0); // Only the first row
        } catch (Exception e) {
            // Any failure, including a connection error, aborts beforeMigration through an
            // unchecked exception.
            throw new RuntimeException("Failed fetching date format preference", e);
        }
    }

    private boolean hasBrowserSteps(List<MigrationStep> steps) {
        // A null list means no browser steps. The check looks at every migration object of every
        // step.
        return steps != null && steps.stream().flatMap(step -> step.getMigrationObjects().stream()).anyMatch(obj -> "BROWSER".equals(obj.getMigrationType()));
    }

    private Path resolveBeforeOrAfterMigrationOutputDirectory(String pSubFolder) {
        // Example: a subfolder of after-migration resolves to <output directory>/after-migration.
        return Paths.get(getExecutionContext().getOutputDirectory(), pSubFolder);
    }

}
