/*
 * Adds a map of property values keyed by property code to the environment object. The copy
 * constructor takes the twelve environment fields from an existing object and leaves the map null
 * until setProperties is called.
 */
package jaltenix.css.model.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * An environment with its property values by property code (credential values included).
 */
public class EnvironmentWithProperties extends EnvironmentDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The getter returns this map itself, so a caller that changes the map changes this object.
     */
    private Map<String, Serializable> mProperties;

    public EnvironmentWithProperties()
    {
    }

    /**
     * A null pEnvironment throws NullPointerException at the first getter call; a field added to
     * the parent later also needs a matching line here.
     */
    public EnvironmentWithProperties(EnvironmentDataObject pEnvironment)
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

    public Map<String, Serializable> getProperties()
    {
        return mProperties;
    }

    public void setProperties(Map<String, Serializable> pProperties)
    {
        mProperties = pProperties;
    }
}
