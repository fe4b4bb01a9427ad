package jaltenix.css.report.orchestration;

import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.LanguageOption;
import jaltenix.css.report.runoption.options.ShowFieldsNotImplementedOption;
import jaltenix.css.report.runoption.options.ShowFlexFieldCodeMeaningOption;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a request's run options into the run option objects taking part in the run. A plug-in
 * names its own subclass in plugin.json ("runOptionResolverImpl") to add its options.
 */
public class RunOptionResolver
{
    private static final String CLZ_NAM = RunOptionResolver.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Keys that name no RunOptionEnum are left out.
     */
    public static Map<RunOptionEnum, Serializable> toRunOptionMap(Map<String, Serializable> pRunOptions)
    {
        Map<RunOptionEnum, Serializable> options = new EnumMap<>(RunOptionEnum.class);
        if (pRunOptions != null)
        {
            for (RunOptionEnum option : RunOptionEnum.values())
            {
                if (pRunOptions.containsKey(option.name()))
                {
                    options.put(option, pRunOptions.get(option.name()));
                }
            }
        }
        return options;
    }

    /**
     * The valid run options for the request's options.
     */
    public List<OutputRunOption> resolve(Map<RunOptionEnum, Serializable> pRunOptions, RunOptionContext pContext)
    {
        final String methodName = "resolve";
        List<OutputRunOption> options = new ArrayList<>();
        for (OutputRunOption option : createRunOptions(pRunOptions, pContext))
        {
            if (option.isValid())
            {
                options.add(option);
            }
            else
            {
                LOG.logWarning(methodName, "Ignoring invalid run option {0}", option.getClass().getSimpleName());
            }
        }
        return options;
    }

    /**
     * The run options of the core; subclasses add theirs to this list.
     */
    protected List<OutputRunOption> createRunOptions(Map<RunOptionEnum, Serializable> pRunOptions, RunOptionContext pContext)
    {
        List<OutputRunOption> options = new ArrayList<>();
        if (pRunOptions.containsKey(RunOptionEnum.LANGUAGE))
        {
            options.add(new LanguageOption(pRunOptions, pContext));
        }
        options.add(new ShowFieldsNotImplementedOption(pRunOptions, pContext));
        if (pRunOptions.containsKey(RunOptionEnum.FLEXFIELD_SHOW))
        {
            options.add(new ShowFlexFieldCodeMeaningOption(pRunOptions, pContext));
        }
        return options;
    }
}
