package jaltenix.css.migration.playwright;

/**
 * Enumeration of selector types supported for Oracle Fusion and similar applications.
 * Used to determine how selectors should be resolved in Playwright.
 * 
 */
public enum SelectorType {
  
  /** Raw selector (xpath=, css=, text=, or XPath literal) */
  RAW,
  
  /** ID attribute selector */
  ID,
  
  /** Link text selector */
  TEXT,
  
  /** Name attribute selector */
  NAME,
  
  /** Title attribute selector */
  TITLE,
  
  /** Button with text content */
  BUTTON_TEXT,
  
  /** Button with title attribute */
  BUTTON_TITLE,
  
  /** Button/input with value attribute */
  BUTTON_VALUE
  
}
