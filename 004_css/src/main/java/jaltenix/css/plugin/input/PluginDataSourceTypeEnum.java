package jaltenix.css.plugin.input;

/**
 * Kind of a request data source: a live environment, the stored output of an earlier request, or a plan.
 */
public enum PluginDataSourceTypeEnum
{
    ENVIRONMENT,
    BASELINE_REQUEST,
    PLAN
}
