/*
 * Holds one procedure argument's text value, data type, mode and copy-to-parent field.
 */
package jaltenix.css.oracle.ebs.environment;

public record ProcedureParameterValue(String value, String dataType,
                                      String parameterMode,
                                      String copyToParentField) {
}
