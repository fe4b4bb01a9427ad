/*
 * Serializable bean that names one step by module code and step code, plus its standard filter
 * values. The no-argument constructor leaves all three null, and the two-argument one sets only
 * the codes.
 */
package jaltenix.css.plugin.input;

import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import java.io.Serializable;
import java.util.List;

/**
 * A module step a report request runs, with the filters given for it.
 */
public class PluginStepInput implements Serializable {
    private static final long serialVersionUID = 7019918425663428277L;

    private String mModuleCode;
    private String mStepCode;
    /**
     * Neither constructor sets this list, so it stays null until setStandardFilters is called.
     */
    private List<StepFieldFilterValue> mStandardFilters;

    public PluginStepInput() {
    }

    public PluginStepInput(String pModuleCode, String pStepCode) {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
    }

    public String getModuleCode() {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        mModuleCode = pModuleCode;
    }

    public String getStepCode() {
        return mStepCode;
    }

    public void setStepCode(String pStepCode) {
        mStepCode = pStepCode;
    }

    public List<StepFieldFilterValue> getStandardFilters() {
        return mStandardFilters;
    }

    public void setStandardFilters(List<StepFieldFilterValue> pStandardFilters) {
        mStandardFilters = pStandardFilters;
    }

    @Override
    public String toString() {
        // Filters are left out of the string form; the two codes alone identify the step.
        return "PluginStepInput{mModuleCode=" + mModuleCode + ", mStepCode=" + mStepCode + "}";
    }

}
