package jaltenix.css.migration.type.impl.browser;

/**
 * A browser action's value and the selector it goes to.
 *
 * @param selector element selector
 * @param value    value to set, null when empty
 */
public record ResolvedValue(String selector, String value) {
}
