package jaltenix.css.migration.groovy;

import groovy.lang.Binding;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * The variables a migration's Groovy scripts see. {@code FIELD}, unless set itself, answers with
 * the first field's value ({@code FIELD1}), and with null when no field is bound.
 */
public class MigrationGroovyBinding extends Binding {

    /**
     * Format of dates handed to scripts, e.g. 17-Dec-2026.
     */
    public static final DateTimeFormatter DEFAULT_DATE_FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private static final String FIELD = "FIELD";
    private static final String FIRST_FIELD = "FIELD1";

    public MigrationGroovyBinding(Map<String, Object> pVariables) {
        super(pVariables);
    }

    @Override
    public Object getVariable(String pName) {
        if (FIELD.equals(pName) && !super.hasVariable(FIELD)) {
            return super.hasVariable(FIRST_FIELD) ? super.getVariable(FIRST_FIELD) : null;
        }
        return super.getVariable(pName);
    }

    @Override
    public boolean hasVariable(String pName) {
        if (FIELD.equals(pName)) {
            return super.hasVariable(FIELD) || super.hasVariable(FIRST_FIELD);
        }
        return super.hasVariable(pName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getVariables() {
        return super.getVariables();
    }
}
