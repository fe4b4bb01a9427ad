/*
 * Adds nothing to CSSListDataSql; fields, equality and hashing are all inherited.
 */
package jaltenix.css.core.metadata.pojo;

public class EntityTypeLOVSql extends CSSListDataSql {

    private static final long serialVersionUID = -467422217305798213L;

}
