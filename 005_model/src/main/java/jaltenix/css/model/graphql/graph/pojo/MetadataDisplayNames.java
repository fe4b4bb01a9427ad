/*
 * Mutable bean with a getter and setter per field and no logic. Maps are stored and returned as
 * given, not copied here, and every field is null until its setter is called. Nothing in the class
 * checks that the lookups belong to the application type set on it.
 */
package jaltenix.css.model.graphql.graph.pojo;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.util.Map;

/**
 * The code to display name lookups of one application type's plugin: entity types, run options,
 * user preferences, modules, and steps by module code.
 */
public class MetadataDisplayNames
{
    private CSSApplicationTypeEnum mApplicationType;
    /**
     * Each of this and the next three maps holds code to display name for one kind of metadata.
     */
    private Map<String, String> mEntities;
    private Map<String, String> mRunOptions;
    private Map<String, String> mUserPreferences;
    private Map<String, String> mModules;
    /**
     * Two levels: the outer key is a module code, and the inner map gives that module's step codes
     * with their display names.
     */
    private Map<String, Map<String, String>> mSteps;

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public Map<String, String> getEntities()
    {
        return mEntities;
    }

    public void setEntities(Map<String, String> pEntities)
    {
        mEntities = pEntities;
    }

    public Map<String, String> getRunOptions()
    {
        return mRunOptions;
    }

    public void setRunOptions(Map<String, String> pRunOptions)
    {
        mRunOptions = pRunOptions;
    }

    public Map<String, String> getUserPreferences()
    {
        return mUserPreferences;
    }

    public void setUserPreferences(Map<String, String> pUserPreferences)
    {
        mUserPreferences = pUserPreferences;
    }

    public Map<String, String> getModules()
    {
        return mModules;
    }

    public void setModules(Map<String, String> pModules)
    {
        mModules = pModules;
    }

    public Map<String, Map<String, String>> getSteps()
    {
        return mSteps;
    }

    public void setSteps(Map<String, Map<String, String>> pSteps)
    {
        mSteps = pSteps;
    }
}
