/*
 * Serializable bean for a report request: its run type, the steps to run, run options by name and
 * the entity lists keyed by entity type.
 */
package jaltenix.css.plugin.input;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.process.input.ModuleEntity;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a report request runs: its run type, steps, run options and the entities per entity type.
 */
public class PluginProcessInput implements Serializable {
    private static final long serialVersionUID = 2844461163412560086L;

    private CSSRunTypeEnum mRunType;
    /**
     * Unlike the two maps below, the step list has no default and stays null until set.
     */
    private List<PluginStepInput> mSteps;
    private Map<String, Serializable> mRunOptions = new HashMap<>();
    /**
     * Both maps start empty and their getters return them live, so entries can be added without
     * calling a setter; a setter can still replace them with null.
     */
    private Map<String, List<ModuleEntity>> mEntities = new HashMap<>();

    public CSSRunTypeEnum getRunType() {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType) {
        mRunType = pRunType;
    }

    public List<PluginStepInput> getSteps() {
        return mSteps;
    }

    public void setSteps(List<PluginStepInput> pSteps) {
        mSteps = pSteps;
    }

    public Map<String, Serializable> getRunOptions() {
        return mRunOptions;
    }

    public void setRunOptions(Map<String, Serializable> pRunOptions) {
        mRunOptions = pRunOptions;
    }

    public Map<String, List<ModuleEntity>> getEntities() {
        return mEntities;
    }

    public void setEntities(Map<String, List<ModuleEntity>> pEntities) {
        mEntities = pEntities;
    }

}
