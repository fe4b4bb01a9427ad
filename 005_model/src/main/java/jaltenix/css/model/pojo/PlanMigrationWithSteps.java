package jaltenix.css.model.pojo;

import java.util.List;

/**
 * POJO object to represent plan migration with existing PlanMigrationSteps
 */
public class PlanMigrationWithSteps extends CssPlanMigrationDataObject
{
	private static final long serialVersionUID = -4694046212073504838L;
	/**
	 * Holds the caller's list by reference rather than a copy. It stays null until setSteps is
	 * called.
	 */
	private List<PlanMigrationStepDataObject> mSteps;
	/**
	 * @return the steps
	 */
	public List<PlanMigrationStepDataObject> getSteps()
	{
		return mSteps;
	}
	/**
	 * @param pSteps the steps to set
	 */
	public void setSteps(List<PlanMigrationStepDataObject> pSteps)
	{
		this.mSteps = pSteps;
	}
	
	
}
