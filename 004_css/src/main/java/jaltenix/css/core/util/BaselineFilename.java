package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.ModuleStep;

/**
 * File name of a step's stored data (a plan or baseline XML): prefix, module code, "-", step code,
 * for example "GL-JOURNAL.xml".
 */
public class BaselineFilename {

    public static final String EXTENSION = ".xml";

    private final String mPrefix;
    private final ModuleStep mStep;

    public BaselineFilename(String pPrefix, ModuleStep pStep) {
        mPrefix = pPrefix == null ? "" : pPrefix;
        mStep = pStep;
    }

    public String getName() {
        return mPrefix + mStep.getModuleCode() + "-" + mStep.getCode();
    }

    public String getNameWithExt() {
        return getName() + EXTENSION;
    }

    @Override
    public String toString() {
        return getNameWithExt();
    }
}
