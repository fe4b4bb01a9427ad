/*
 * Adds two PermissionActionDataObject fields to the plan object, one for read and one for update,
 * so a plan and the groups allowed to read or change it are held in one object. The copy
 * constructor fills the inherited fields from an existing plan and leaves both permission fields
 * null for the caller to set.
 */
package jaltenix.css.model.pojo;

/**
 * A plan with its read and update permission configurations.
 */
public class CssPlanWithPermissions extends CssPlanDataObject
{
    private static final long serialVersionUID = 1L;

    private PermissionActionDataObject mReadPermissionConfig;
    private PermissionActionDataObject mUpdatePermissionConfig;

    public CssPlanWithPermissions()
    {
    }

    /**
     * Copies all fourteen fields declared by CssPlanDataObject through their getters; the entities
     * map is shared with pPlan, not cloned. A null pPlan throws NullPointerException at the first
     * getter call.
     */
    public CssPlanWithPermissions(CssPlanDataObject pPlan)
    {
        setPlanId(pPlan.getPlanId());
        setName(pPlan.getName());
        setDescription(pPlan.getDescription());
        setApplicationType(pPlan.getApplicationType());
        setOwnerId(pPlan.getOwnerId());
        setLanguage(pPlan.getLanguage());
        setEnvironmentId(pPlan.getEnvironmentId());
        setEntities(pPlan.getEntities());
        setSecurityOverridden(pPlan.getSecurityOverridden());
        setCreatedOn(pPlan.getCreatedOn());
        setCreatedBy(pPlan.getCreatedBy());
        setUpdatedOn(pPlan.getUpdatedOn());
        setUpdatedBy(pPlan.getUpdatedBy());
        setVersionNumber(pPlan.getVersionNumber());
    }

    public PermissionActionDataObject getReadPermissionConfig()
    {
        return mReadPermissionConfig;
    }

    public void setReadPermissionConfig(PermissionActionDataObject pReadPermissionConfig)
    {
        mReadPermissionConfig = pReadPermissionConfig;
    }

    public PermissionActionDataObject getUpdatePermissionConfig()
    {
        return mUpdatePermissionConfig;
    }

    public void setUpdatePermissionConfig(PermissionActionDataObject pUpdatePermissionConfig)
    {
        mUpdatePermissionConfig = pUpdatePermissionConfig;
    }
}
