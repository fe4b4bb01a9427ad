package jaltenix.css.migration.instrumentation.userlogfile;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.css.report.output.legend.LegendWriter;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Render the legend to the user log file for a migration step.
 *
 */
public class MigrationStepUserLogFileLegendWriter extends LegendWriter {

    //  Variables

    /**
     * The migration execution context
     */
    MigrationExecutionContext mContext;
    /**
     * The current step
     */
    MigrationStep mStep;
    /**
     * The current migration object
     */
    MigrationObject mMigrationObject;

    /**
     * Public constructor
     *
     * @param pDocLegend           the legend
     * @param pOutputConfiguration the output configuration
     * @param pContext             the current migration  context
     * @param pStep                the current step
     * @param pMigrationObject     the current migration object
     */
    public MigrationStepUserLogFileLegendWriter(IDocLegend pDocLegend, OutputConfiguration pOutputConfiguration,
        MigrationExecutionContext pContext, MigrationStep pStep, MigrationObject pMigrationObject) {
        // The context, step and migration object are all dereferenced when the legend is built, so
        // none of them may be null.
        super(pDocLegend, pOutputConfiguration);
        mContext = pContext;
        mStep = pStep;
        mMigrationObject = pMigrationObject;
    }

    @Override
    protected List<DataRow> toLegendInput() {
        // Create the run info
        WriteLegendInput.LegendContentGroup runInfo = createRunInfoSection();
        // Get the target environment
        runInfo.addField("Target Environment", getLegendValueElement(mContext.getTargetEnvironment().getName()));
        // Get the application username if available
        String applicationUsername = getApplicationUsername();
        // Optional rows such as this one and the entity name are left out when empty rather than
        // shown blank.
        if (FlexCommonUtils.isNotEmpty(applicationUsername)) {
            runInfo.addField("Application Username", getLegendValueElement(applicationUsername));
        }
        // Get the run by
        runInfo.addField("Run By", getLegendValueElement(mContext.getRequestedBy()));
        // Get the module name
        runInfo.addField("Module Name", getLegendValueElement(mMigrationObject.getCoreModuleName()));
        // Get the step name
        runInfo.addField("Step Name", getLegendValueElement(mStep.getName()));
        // Get the entitiy (object group)
        if (FlexCommonUtils.isNotEmpty(mStep.getEntityName())) {
            runInfo.addField("Entity Name", getLegendValueElement(mStep.getEntityName()));
        }
        // Get the migration plan name
        runInfo.addField("Plan Name", getLegendValueElement(mContext.getPlanName()));
        // Get the migration request name
        runInfo.addField("Migration Name", getLegendValueElement(mContext.getRequestName()));
        // Get the migration metadata name
        runInfo.addField("Migration Metadata Name", getLegendValueElement(mMigrationObject.getName()));
        // Get the migration metadata version number
        runInfo.addField("Migration Metadata Version", getLegendValueElement(mMigrationObject.getVersionNum() != null ? mMigrationObject.getVersionNum().toString() : "1"));

        // Create the rows (+heading)
        List<DataRow> rows = new ArrayList<>();
        // The centred heading row comes first, followed by one row per run-info field in the order
        // returned by getFields.
        rows.add(new DataRow(new TextValue("Run Info", TextStyle.from(mOutputConfiguration.getDataSectionHeadingStyle()).withAlignment(ElementStyle.ElementAlignment.CENTER).build())));
        rows.addAll(runInfo.getFields().entrySet().stream().map((f) -> new DataRow(createLegendRow(f.getKey(), f.getValue()))).toList());

        // Return the rows
        return rows;
    }
    /**
     * Get the application username if available
     *
     * @return the application username or null if not available
     */
    private String getApplicationUsername() {
        // Without target environment properties there is no username row.
        Map<String, Serializable> properties = mContext.getTargetEnvironment().getProperties();
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        // The first non-empty value wins, in this order: CSSORACLEEBS_APP_USERNAME, then
        // CSSORACLECLOUD_MIGRATION_USERNAME, then CSSORACLECLOUD_USERNAME.
        Serializable appUsername = properties.get("CSSORACLEEBS_APP_USERNAME");
        if (appUsername != null && FlexCommonUtils.isNotEmpty(appUsername.toString())) {
            return appUsername.toString();
        } else {
            // Unlike the first key's value, these properties are cast, so a non-String value
            // raises ClassCastException.
            String cloudUsername = (String)properties.get("CSSORACLECLOUD_MIGRATION_USERNAME");
            if (FlexCommonUtils.isEmpty(cloudUsername)) {
                cloudUsername = (String)properties.get("CSSORACLECLOUD_USERNAME");
            }
            // An empty value becomes null so toLegendInput skips the row.
            return FlexCommonUtils.isNotEmpty(cloudUsername) ? cloudUsername : null;
        }
    }

    @Override
    protected String getRunType() {
        return "Data Migration";
    }
}
