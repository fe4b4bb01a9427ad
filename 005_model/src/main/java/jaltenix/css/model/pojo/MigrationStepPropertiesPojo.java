/*
 * Holds the CSSPropertyDefinition entries of one step, where the step is named by a module code
 * and a step code. The three fields are plain getter and setter pairs, null until set.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;

import java.util.List;

public class MigrationStepPropertiesPojo extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The module code and the step code together name the step; this class does not check either
     * one against the other.
     */
    private String mModuleCode;
    private String mStepCode;
    private List<CSSPropertyDefinition> mPropertyDefinitions;

    public String getModuleCode()
    {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode)
    {
        mModuleCode = pModuleCode;
    }

    public String getStepCode()
    {
        return mStepCode;
    }

    public void setStepCode(String pStepCode)
    {
        mStepCode = pStepCode;
    }

    public List<CSSPropertyDefinition> getPropertyDefinitions()
    {
        return mPropertyDefinitions;
    }

    public void setPropertyDefinitions(List<CSSPropertyDefinition> pPropertyDefinitions)
    {
        mPropertyDefinitions = pPropertyDefinitions;
    }
}
