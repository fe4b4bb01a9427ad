/*
 * Adds a plan id and a plan migration id to RequestCreatePojo, both null until set;
 * MigrationRequestPojo carries the same pair plus its steps and properties.
 */
package jaltenix.css.model.pojo;

public class PlanBasedRequestPojo extends RequestCreatePojo
{
    private static final long serialVersionUID = 1L;

    private Long mPlanId;
    private Long mPlanMigrationId;

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public Long getPlanMigrationId()
    {
        return mPlanMigrationId;
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        mPlanMigrationId = pPlanMigrationId;
    }
}
