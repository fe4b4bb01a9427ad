/*
 * Serializable bean for one data source given to a plug-in execution: name, kind, source id, sort
 * number, property values by name and the values to hide. Its string form shows only name, type
 * and source id, so properties and secure values never reach it.
 */
package jaltenix.css.plugin.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One data source of an execution (an environment with its property values, or a baseline). Secure values are masked in logs.
 */
public class PluginDataSourceInput implements Serializable {
    private static final long serialVersionUID = 6079095162362777977L;

    private String mName;
    private PluginDataSourceTypeEnum mType;
    private Long mSourceId;
    /**
     * Boxed, so it may be null when no order is given.
     */
    private Integer mSortNumber;
    /**
     * Starts empty rather than null, but the setter can replace it with any map, null included.
     */
    private Map<String, Serializable> mProperties = new HashMap<>();
    /**
     * The getter returns this live list, so callers can add secure values in place without calling
     * the setter.
     */
    private List<String> mSecureValues = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public PluginDataSourceTypeEnum getType() {
        return mType;
    }

    public void setType(PluginDataSourceTypeEnum pType) {
        mType = pType;
    }

    public Long getSourceId() {
        return mSourceId;
    }

    public void setSourceId(Long pSourceId) {
        mSourceId = pSourceId;
    }

    public Integer getSortNumber() {
        return mSortNumber;
    }

    public void setSortNumber(Integer pSortNumber) {
        mSortNumber = pSortNumber;
    }

    public Map<String, Serializable> getProperties() {
        return mProperties;
    }

    public void setProperties(Map<String, Serializable> pProperties) {
        mProperties = pProperties;
    }

    public List<String> getSecureValues() {
        return mSecureValues;
    }

    public void setSecureValues(List<String> pSecureValues) {
        mSecureValues = pSecureValues;
    }

    @Override
    public String toString() {
        return "PluginDataSourceInput{mName=" + mName + ", mType=" + mType + ", mSourceId=" + mSourceId + "}";
    }

}
