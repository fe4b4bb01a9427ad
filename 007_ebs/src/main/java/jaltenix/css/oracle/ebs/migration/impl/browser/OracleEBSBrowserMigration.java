package jaltenix.css.oracle.ebs.migration.impl.browser;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action.IsNewEbsUiFieldFunctionAction;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Oracle EBS-specific browser migration type.
 *
 * Extends {@link MigrationStepTypeBrowser} (the generic browser infrastructure) and
 * owns everything Oracle EBS specific:
 * <ul>
 *   <li>EBS login before metadata processing and logout on cleanup</li>
 *   <li>Responsibility + function selection from the {@code RESPONSIBILITY_NAME} /
 *       {@code FUNCTION_NAME} Groovy variables</li>
 *   <li>Custom browser-action and field-function packages from this module</li>
 * </ul>
 */
public class OracleEBSBrowserMigration extends MigrationStepTypeBrowser {

  private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSBrowserMigration.class.getName());

  private final EbsDffPlaybackMetadataService mDffMetadataService;

  public OracleEBSBrowserMigration(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
                                   MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
    super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    // The environment must be an OracleEBSEnvironment; any other type fails here with
    // ClassCastException.
    mDffMetadataService = new EbsDffPlaybackMetadataService((OracleEBSEnvironment) pEnvironment);
  }

  public EbsDffPlaybackMetadataService getDffMetadataService() {
    return mDffMetadataService;
  }

  @Override
  protected void beforeMetadataProcessing(MigrationStep pMigrationStep) {
    OracleEBSEnvironment env = (OracleEBSEnvironment) getEnvironment();
    OracleEBSDriver mNavigator = new OracleEBSDriver(getBrowserDriver());
    // Login must come first, because the responsibility and function navigation below need a
    // signed-in session.
    mNavigator.login(env);
    // Read the responsibility and function names from the step's Groovy variables.
    String responsibilityName = (String) runGroovy("RESPONSIBILITY_NAME");
    String functionName = (String) runGroovy("FUNCTION_NAME");
    // The result is null when FUNCTION_NAME is empty. This call also caches the UI detection read
    // below.
    Number functionId = mNavigator.expandResponsibilityAndCallFunction(env, responsibilityName, functionName);
    // Expose the UI-generation detection as a Groovy variable, whether or not
    // FUNCTION_NAME was populated.
    setGroovyVariable("IS_NEW_EBS_UI", IsNewEbsUiFieldFunctionAction.isNewEbsUi());
    // FUNCTION_ID is only set when a function was resolved; otherwise the variable is left
    // untouched.
    if (functionId != null) {
      setGroovyVariable("FUNCTION_ID", functionId);
    }
  }

  @Override
  protected void cleanup() {
    // A logout failure is logged, not thrown, so super.cleanup() always runs.
    try {
      new OracleEBSDriver(getBrowserDriver()).logout();
    } catch (Exception pE) {
      LOG.logSevere("cleanup", pE, "EBS logout failed");
    }
    super.cleanup();
  }

  @Override
  protected String getAdditionalBrowserActionPackageToScan() {
    return "jaltenix.css.oracle.ebs.migration.impl.browser.action";
  }

  @Override
  protected String getAdditionalFieldFunctionActionPackageToScan() {
    return "jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action";
  }
}
