/*
 * Fills in the two hooks that ReportPluginOperation needs for the test plug-in. Each data source
 * input becomes a TestEnvironment, and each call returns a new TestPluginMetadataSource.
 */
package jaltenix.css.model.testplugin;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.model.TestPluginMetadataSource;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.ReportPluginOperation;

/** Report of the test plug-in: reads TestEnvironments with the test plug-in's metadata. */
public class TestReportOperation extends ReportPluginOperation
{
    public TestReportOperation(ReportExecutionContext pContext)
    {
        super(pContext);
    }

    @Override
    protected CSSDataSource createDataSource(PluginDataSourceInput pInput)
    {
        // The input's properties are passed on whole, so its TEST_NOTE decides which records
        // getData returns.
        return new TestEnvironment(pInput.getName(), pInput.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource()
    {
        return new TestPluginMetadataSource();
    }
}
