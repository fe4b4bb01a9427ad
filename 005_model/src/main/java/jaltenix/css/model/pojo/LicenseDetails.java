/*
 * Holds the licence values for the server: the customer name, an expiry timestamp, a key string, a
 * map from application type to a list of strings, and a debug flag. Each field is a plain getter
 * and setter pair, null until set, and no method here compares the expiry date with the current
 * time.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * The server's licence: its holder, expiry, the modules licensed per plug-in (application type)
 * and the key plug-in metadata is read with.
 */
public class LicenseDetails extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mCustomerName;
    private Timestamp mExpiryDate;
    private String mInternalKey;
    /**
     * Keyed by the enum, so each application type has at most one list; Map.get returns null for a
     * type that is absent, not an empty list.
     */
    private Map<CSSApplicationTypeEnum, List<String>> mPlugins;
    /**
     * Null, true or false; unboxing it while it is null throws NullPointerException.
     */
    private Boolean mDebugAllowed;

    public String getCustomerName()
    {
        return mCustomerName;
    }

    public void setCustomerName(String pCustomerName)
    {
        mCustomerName = pCustomerName;
    }

    public Timestamp getExpiryDate()
    {
        return mExpiryDate;
    }

    public void setExpiryDate(Timestamp pExpiryDate)
    {
        mExpiryDate = pExpiryDate;
    }

    public String getInternalKey()
    {
        return mInternalKey;
    }

    public void setInternalKey(String pInternalKey)
    {
        mInternalKey = pInternalKey;
    }

    public Map<CSSApplicationTypeEnum, List<String>> getPlugins()
    {
        return mPlugins;
    }

    public void setPlugins(Map<CSSApplicationTypeEnum, List<String>> pPlugins)
    {
        mPlugins = pPlugins;
    }

    public Boolean getDebugAllowed()
    {
        return mDebugAllowed;
    }

    public void setDebugAllowed(Boolean pDebugAllowed)
    {
        mDebugAllowed = pDebugAllowed;
    }
}
