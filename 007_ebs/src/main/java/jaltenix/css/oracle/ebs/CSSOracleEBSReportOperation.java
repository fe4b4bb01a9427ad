/*
 * Connects Oracle EBS to the generic report flow by filling in the three hooks of
 * ReportPluginOperation. The data source is an OracleEBSEnvironment, the metadata source an
 * OracleEBSMetadataSource, and the run option resolver an OracleEBSRunOptionResolver; each hook
 * creates a new instance on every call.
 */
package jaltenix.css.oracle.ebs;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.metadata.OracleEBSMetadataSource;
import jaltenix.css.oracle.ebs.runoption.OracleEBSRunOptionResolver;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.ReportPluginOperation;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Report operation for Oracle EBS: reads the requested steps from EBS environments with the EBS
 * metadata and run options.
 */
public class CSSOracleEBSReportOperation extends ReportPluginOperation {

    public CSSOracleEBSReportOperation(ReportExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    /**
     * The environment takes the input's name and its property map.
     */
    @Override
    protected CSSDataSource createDataSource(PluginDataSourceInput pInput) throws FlexCheckedException {
        return new OracleEBSEnvironment(pInput.getName(), pInput.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource() {
        return new OracleEBSMetadataSource();
    }

    @Override
    protected RunOptionResolver getRunOptionResolver() {
        return new OracleEBSRunOptionResolver();
    }
}
