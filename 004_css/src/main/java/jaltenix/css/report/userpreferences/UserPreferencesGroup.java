/*
 * Holds one level of the user preferences tree as plain mutable bean properties: a code, a display
 * name, the preferences at this level and the nested groups below it.
 */
package jaltenix.css.report.userpreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of user preferences and nested groups (metadata "UserPreferences.json").
 */
public class UserPreferencesGroup implements Serializable
{
    private static final long serialVersionUID = -2404405767263981395L;

    private String mCode;
    private String mName;
    /**
     * Both lists start empty, but the setters accept any list, including null;
     * UserPreferencesIterator skips a null list instead of failing.
     */
    private List<UserPreference> mUserPreferences = new ArrayList<>();
    private List<UserPreferencesGroup> mUserPreferencesGroups = new ArrayList<>();

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public List<UserPreference> getUserPreferences()
    {
        return mUserPreferences;
    }

    public void setUserPreferences(List<UserPreference> pUserPreferences)
    {
        mUserPreferences = pUserPreferences;
    }

    public List<UserPreferencesGroup> getUserPreferencesGroups()
    {
        return mUserPreferencesGroups;
    }

    public void setUserPreferencesGroups(List<UserPreferencesGroup> pUserPreferencesGroups)
    {
        mUserPreferencesGroups = pUserPreferencesGroups;
    }
}
