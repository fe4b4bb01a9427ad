package jaltenix.css.oracle.ebs.runoption;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The EBS plug-in's run options (plugin.json runOptionResolverImpl): the core ones plus the EBS
 * seeded data option.
 */
public class OracleEBSRunOptionResolver extends RunOptionResolver
{
    @Override
    protected List<OutputRunOption> createRunOptions(Map<RunOptionEnum, Serializable> pRunOptions, RunOptionContext pContext)
    {
        List<OutputRunOption> options = super.createRunOptions(pRunOptions, pContext);
        options.add(new OracleEBSSeededDataOptions(pRunOptions, pContext));
        return options;
    }
}
