package jaltenix.css.migration.groovy.functions;

import jaltenix.css.migration.groovy.MigrationGroovyBinding;

/**
 * A set of functions that migration scripts reach through one binding variable, named by
 * {@link #getVariableName()}.
 */
public abstract class MigrationFunctions {

    private final MigrationFunctionsContext mContext;
    private MigrationGroovyBinding mBinding;

    protected MigrationFunctions(MigrationFunctionsContext pContext) {
        mContext = pContext;
    }

    /**
     * @return the binding variable the set is reached through
     */
    public abstract String getVariableName();

    public MigrationFunctionsContext getContext() {
        return mContext;
    }

    public MigrationGroovyBinding getBinding() {
        return mBinding;
    }

    public void setBinding(MigrationGroovyBinding pBinding) {
        mBinding = pBinding;
    }
}
