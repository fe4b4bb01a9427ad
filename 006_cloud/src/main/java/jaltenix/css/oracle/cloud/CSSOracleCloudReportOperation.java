/*
 * Fills in the two ReportPluginOperation hooks for Oracle Cloud. Each data source input is turned
 * into an OracleCloudEnvironment with the same name and properties. Each call for metadata returns
 * a new OracleCloudMetadataSource, and the base class uses these to read the steps.
 */
package jaltenix.css.oracle.cloud;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.metadata.OracleCloudMetadataSource;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.ReportPluginOperation;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Report operation for Oracle Cloud: reads the requested steps from Oracle Cloud environments with
 * the Oracle Cloud metadata.
 */
public class CSSOracleCloudReportOperation extends ReportPluginOperation {

    public CSSOracleCloudReportOperation(ReportExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    @Override
    protected CSSDataSource createDataSource(PluginDataSourceInput pInput) throws FlexCheckedException {
        // The environment is built directly from the input, with no lookup or caching between
        // calls.
        return new OracleCloudEnvironment(pInput.getName(), pInput.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource() {
        return new OracleCloudMetadataSource();
    }
}
