package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Frame;

/**
 * Interface that defines the common operations supported to validate expectations executed in a browser context.
 */
public interface BrowserDriver {
  /**
   * Operations come in pairs where one form takes a Playwright Frame and the other does not. When
   * adding an operation that may be needed inside a frame, declare both forms so callers can
   * choose either.
   */
  void navigate(String pUrl);
  
  void login(String pUrl, String pUsername, String pPassword);
  
  void clickElement(String pSelector);
  
  void clickElement(Frame pFrame, String pSelector);
  
  void clickRadioButtonByValue(String pName, String pValue);
  
  void clickRadioButtonByValue(Frame pFrame, String pName, String pValue);
  
  /**
   * This check returns nothing, so a caller cannot branch on the result. Use elementExists when a
   * yes/no answer is needed.
   */
  void checkElementExists(String pSelector);
  
  void checkElementExists(Frame pFrame, String pSelector);
  
  void checkElementValueEquals(String pSelector, String pExpectedValue);
  
  void clearElement(String pSelector);
  
  void clearElement(Frame pFrame, String pSelector);
  
  void close();
  
  void doubleClickElement(String pSelector);
  
  /**
   * This is the boolean counterpart of checkElementExists, for callers that branch on presence
   * instead of asserting it.
   */
  boolean elementExists(String pSelector);
  
  boolean elementExists(Frame pFrame, String pSelector);
  
  boolean isElementChecked(String pSelector);
  
  boolean isElementChecked(Frame pFrame, String pSelector);
  
  boolean isCheckboxReadOnly(String pSelector);
  
  boolean isCheckboxReadOnly(Frame pFrame, String pSelector);
  
  boolean dropdownContainsText(String pSelector, String pText);
  
  boolean dropdownContainsText(Frame pFrame, String pSelector, String pText);
  
  boolean isElementDisabled(String pSelector);
  
  void hoverElement(String pSelector);
  
  void selectDropdownByText(String pSelector, String pText);
  
  void selectDropdownByText(Frame pFrame, String pSelector, String pText);
  
  /**
   * The WithOnchange variants are declared apart from the plain selectors. Callers choose between
   * them explicitly, so keep each pair's parameters aligned.
   */
  void selectDropdownByTextWithOnchange(String pSelector, String pText);
  
  void selectDropdownByTextWithOnchange(Frame pFrame, String pSelector, String pText);
  
  void selectDropdownByPartialText(String pSelector, String pText);
  
  void selectDropdownByPartialText(Frame pFrame, String pSelector, String pText);
  
  void selectDropdownByValue(String pSelector, String pValue);
  
  void selectDropdownByValue(Frame pFrame, String pSelector, String pValue);
  
  void selectDropdownByValueWithOnchange(String pSelector, String pValue);
  
  void selectDropdownByValueWithOnchange(Frame pFrame, String pSelector, String pValue);
  
  /**
   * The Force variant keeps the same parameters as selectDropdownByValue, so callers can swap one
   * for the other.
   */
  void selectDropdownByValueForce(String pSelector, String pValue);
  
  void selectDropdownByValueForce(Frame pFrame, String pSelector, String pValue);
  
  /**
   * pFireEvents is passed through as given. The boolean form keeps one method for both behaviours.
   */
  void setElementValue(String pSelector, String pValue, boolean pFireEvents);
  
  void setElementValue(Frame pFrame, String pSelector, String pValue, boolean pFireEvents);
  
  void blurElement(String pSelector);
  
  void blurElement(Frame pFrame, String pSelector);
  
  void waitForLoad();
  
  void waitElementExists(String pSelector);
  
  void waitElementNotExists(String pSelector);
  
  /**
   * Waits for and returns the first frame that contains an element matching {@code pSelector} whose text matches
   * {@code pTextPattern}, or {@code null} if no matching frame is found within {@code pTimeoutMs}.
   *
   * @param pSelector    CSS/XPath selector used to locate the element within each frame
   * @param pTextPattern regex pattern matched against the element text content
   * @param pTimeoutMs   total time to wait in milliseconds before returning {@code null}
   *
   * @return the matching {@link Frame}, or {@code null} if none found
   */
  Frame waitForFrameContaining(String pSelector, String pTextPattern, int pTimeoutMs);
  
  /**
   * Waits for and returns the first frame that contains an element matching {@code pSelector}, or {@code null}
   * if no such frame is found.
   *
   * @param pSelector CSS/XPath selector used to locate the element within each frame
   *
   * @return the matching {@link Frame}, or {@code null} if none found
   */
  Frame waitForFrameBySelector(String pSelector);
  
  /**
   * Waits for an element matching {@code pSelector} within the given {@code pFrame} to appear, then
   * returns the frame, or {@code null} if it is not found.
   *
   * @param pFrame    the frame to search within; may be {@code null}
   * @param pSelector CSS/XPath selector used to locate the element within {@code pFrame}
   *
   * @return {@code pFrame} if the element is found within it, or {@code null} otherwise
   */
  Frame waitForFrameBySelector(Frame pFrame, String pSelector);
  
  /**
   * These two methods take no arguments, so the implementation alone decides which page or tab
   * they move to.
   */
  void switchBackToPreviousPage();
  
  void switchToLatestTab();
  
  String getElementAttribute(String pSelector, String pAttributeName);
  
  String getElementAttribute(Frame pFrame, String pSelector, String pAttributeName);
  
  String getElementTagName(String pSelector);
  
  /**
   * Returns the value of the given element.
   */
  String getElementValue(String pSelector);
  
  String getElementValue(Frame pFrame, String pSelector);
  
  void scrollToTop(String pSelector);
  
  void scrollToElement(String pSelector);
  
  void sendKeysToElement(String pSelector, String pText);
  
  void keyDown(String pKeyName);
  
  void keyUp(String pKeyName);
  
  /**
   * The duration is an int count of milliseconds.
   */
  void waitForTimeout(int pMillis);
  
  void openLovWindow(String pSelector);
  
  void openLovWindowFromSelect(String pSelector, String pOptionValue);
  
  /**
   * Clicks an element and waits for the resulting load.
   *
   * @param pSelector CSS/XPath selector for the element to click
   */
  void clickElementAndWaitForLoad(String pSelector);
  
  /**
   * Clicks an element within the given frame and waits for the resulting load.
   *
   * @param pFrame    the frame context to search within
   * @param pSelector CSS/XPath selector for the element to click
   */
  void clickElementAndWaitForLoad(Frame pFrame, String pSelector);
  
  /**
   * Clicks an element using JavaScript {@code element.click()}.
   *
   * @param pSelector selector for the element (e.g. {@code id=pt0:r1:0:tr45_label_r})
   */
  void clickElementUsingJs(String pSelector);
  
  /**
   * Clicks an element within the given frame using JavaScript {@code element.click()}.
   *
   * @param pFrame    the frame context to search within
   * @param pSelector selector for the element (e.g. {@code id=pt0:r1:0:tr45_label_r})
   */
  void clickElementUsingJs(Frame pFrame, String pSelector);
  
  /**
   * Sets the checked state of a checkbox that triggers an auto-submit.
   *
   * @param pSelector selector for the checkbox
   * @param pChecked  {@code true} to check the box; {@code false} to uncheck it
   */
  void setCheckboxWithOafAutoSubmit(String pSelector, boolean pChecked);
}
