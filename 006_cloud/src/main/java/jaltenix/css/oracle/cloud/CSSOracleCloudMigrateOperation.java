/*
 * Adapts MigrationPluginOperation to Oracle Cloud through its factory hooks: environments built
 * from data source inputs, the metadata source, the step-type factory and the Groovy binding
 * factory. Each hook returns a new instance on every call. validate accepts any input, so the base
 * class moves on to execution with no plug-in checks.
 */
package jaltenix.css.oracle.cloud;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationPluginOperation;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.metadata.OracleCloudMetadataSource;
import jaltenix.css.oracle.cloud.migration.CSSOracleCloudStepTypeFactory;
import jaltenix.css.oracle.cloud.migration.OracleCloudMigrationBindingFactory;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Migration operation for Oracle Cloud (named in plugin.json as the MIGRATE operation).
 */
public class CSSOracleCloudMigrateOperation extends MigrationPluginOperation<OracleCloudEnvironment> {

    public CSSOracleCloudMigrateOperation(MigrationExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    @Override
    protected OracleCloudEnvironment createEnvironment(PluginDataSourceInput pPluginSource) {
        // Carries over the input's name and properties unchanged.
        return new OracleCloudEnvironment(pPluginSource.getName(), pPluginSource.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource() {
        return new OracleCloudMetadataSource();
    }

    @Override
    public void validate() throws FlexCheckedException {
    }

    @Override
    protected MigrationStepTypeFactory getStepTypeFactory() {
        return new CSSOracleCloudStepTypeFactory();
    }

    @Override
    protected MigrationGroovyBindingFactory<OracleCloudEnvironment> getGroovyBindingFactory() {
        // The binding factory is built from the base class's metadata cache and this operation's
        // execution context, so it depends on the state the base class holds for this operation.
        return new OracleCloudMigrationBindingFactory(getMetadataCache(), getExecutionContext());
    }
}
