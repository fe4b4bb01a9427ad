package jaltenix.css.core.metadata.pojo.listdata;

/**
 * Where list data comes from: the static values of the definition, or SQL run in an environment.
 */
public enum CSSListDataSourceType {
    Static,
    Sql
}
