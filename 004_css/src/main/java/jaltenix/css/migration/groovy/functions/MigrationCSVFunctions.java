package jaltenix.css.migration.groovy.functions;

/**
 * The CSV function set, bound as {@code CSV}.
 */
public class MigrationCSVFunctions extends MigrationFunctions {

    public MigrationCSVFunctions(MigrationFunctionsContext pContext) {
        super(pContext);
    }

    @Override
    public String getVariableName() {
        return "CSV";
    }
}
