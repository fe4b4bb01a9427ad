/*
 * Carries the result for one environment and one entity type code: the ModuleEntity list that was
 * found, or a message in mFetchError. The environment id and the code are set only by the
 * two-argument constructor and have no setters, so an object built with the no-argument
 * constructor keeps them null within this class.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.report.process.input.ModuleEntity;

import java.util.List;

/**
 * The entities of one entity type in one environment.
 */
public class EntityValuesResponse extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentId;
    private String mEntityTypeCode;
    private List<ModuleEntity> mEntityValues;
    private String mFetchError;

    public EntityValuesResponse()
    {
    }

    /**
     * Leaves mEntityValues and mFetchError null; the caller fills them afterwards through their
     * setters.
     */
    public EntityValuesResponse(Long pEnvironmentId, String pEntityTypeCode)
    {
        mEnvironmentId = pEnvironmentId;
        mEntityTypeCode = pEntityTypeCode;
    }

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public String getEntityTypeCode()
    {
        return mEntityTypeCode;
    }

    public List<ModuleEntity> getEntityValues()
    {
        return mEntityValues;
    }

    public void setEntityValues(List<ModuleEntity> pEntityValues)
    {
        mEntityValues = pEntityValues;
    }

    /**
     * Why the entities could not be fetched, or null.
     */
    public String getFetchError()
    {
        return mFetchError;
    }

    public void setFetchError(String pFetchError)
    {
        mFetchError = pFetchError;
    }
}
