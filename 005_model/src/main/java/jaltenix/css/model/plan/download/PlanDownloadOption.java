package jaltenix.css.model.plan.download;

/**
 * Formats a plan step's data can be downloaded in.
 */
public enum PlanDownloadOption
{
    EXCEL,
    XML
}
