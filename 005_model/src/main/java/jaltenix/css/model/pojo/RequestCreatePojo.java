/*
 * Holds the fields shared by MigrationRequestPojo, PlanBasedRequestPojo and ProcessRequestPojo,
 * which extend it: a name, an application type, a CSSRunTypeEnum, a list of
 * RequestDataSourceDataObject entries and a map of run options. Each subclass adds its own ids,
 * and every field is a plain getter and setter pair with no checks.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RequestCreatePojo extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mName;
    private CSSApplicationTypeEnum mApplicationType;
    private CSSRunTypeEnum mRunType;
    /**
     * Stored as given; both an empty list and null are possible, and nothing here tells them
     * apart.
     */
    private List<RequestDataSourceDataObject> mDataSources;
    /**
     * Values are typed Serializable, so any serializable option can be stored; the getter returns
     * this map itself, not a copy.
     */
    private Map<String, Serializable> mRunOptions;

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType)
    {
        mRunType = pRunType;
    }

    public List<RequestDataSourceDataObject> getDataSources()
    {
        return mDataSources;
    }

    public void setDataSources(List<RequestDataSourceDataObject> pDataSources)
    {
        mDataSources = pDataSources;
    }

    public Map<String, Serializable> getRunOptions()
    {
        return mRunOptions;
    }

    public void setRunOptions(Map<String, Serializable> pRunOptions)
    {
        mRunOptions = pRunOptions;
    }
}
