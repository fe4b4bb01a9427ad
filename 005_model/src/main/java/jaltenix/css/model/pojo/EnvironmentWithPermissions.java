/*
 * Adds four PermissionActionDataObject fields to the environment object: read, update, report and
 * migrate. The copy constructor fills the inherited environment fields from an existing object and
 * leaves all four permission fields null, and the caller sets each through its setter.
 * CssPlanWithPermissions has only read and update; report and migrate appear only on this type.
 */
package jaltenix.css.model.pojo;

/**
 * An environment with its read, update, report and migrate permission configurations.
 */
public class EnvironmentWithPermissions extends EnvironmentDataObject
{
    private static final long serialVersionUID = 1L;

    private PermissionActionDataObject mReadPermissionConfig;
    private PermissionActionDataObject mUpdatePermissionConfig;
    private PermissionActionDataObject mReportPermissionConfig;
    private PermissionActionDataObject mMigratePermissionConfig;

    /**
     * Leaves every field null, the inherited ones included.
     */
    public EnvironmentWithPermissions()
    {
    }

    /**
     * Copies the twelve fields of EnvironmentDataObject through their getters and setters; a null
     * pEnvironment throws NullPointerException at the first call. A field added to the parent
     * later is not copied unless a line is added here.
     */
    public EnvironmentWithPermissions(EnvironmentDataObject pEnvironment)
    {
        setEnvironmentId(pEnvironment.getEnvironmentId());
        setApplicationType(pEnvironment.getApplicationType());
        setCode(pEnvironment.getCode());
        setName(pEnvironment.getName());
        setDescription(pEnvironment.getDescription());
        setIsActive(pEnvironment.getIsActive());
        setSecurityOverridden(pEnvironment.getSecurityOverridden());
        setCreatedOn(pEnvironment.getCreatedOn());
        setCreatedBy(pEnvironment.getCreatedBy());
        setUpdatedOn(pEnvironment.getUpdatedOn());
        setUpdatedBy(pEnvironment.getUpdatedBy());
        setVersionNumber(pEnvironment.getVersionNumber());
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

    public PermissionActionDataObject getReportPermissionConfig()
    {
        return mReportPermissionConfig;
    }

    public void setReportPermissionConfig(PermissionActionDataObject pReportPermissionConfig)
    {
        mReportPermissionConfig = pReportPermissionConfig;
    }

    public PermissionActionDataObject getMigratePermissionConfig()
    {
        return mMigratePermissionConfig;
    }

    public void setMigratePermissionConfig(PermissionActionDataObject pMigratePermissionConfig)
    {
        mMigratePermissionConfig = pMigratePermissionConfig;
    }
}
