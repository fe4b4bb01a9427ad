package jaltenix.css.migration.playwright;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * Utility responsible for capturing screenshots and persisting them as artifacts in a specified output directory.
 */
public class BrowserScreenshotCollector {
  
  //----------------------------------------------------------------------------------------------
  // Static Fields
  //----------------------------------------------------------------------------------------------
  
  private static final FlexLogger LOG = FlexLogger.getLogger(BrowserScreenshotCollector.class.getName());
  
  /**
   * This is the maximum label length kept in a file name. Longer sanitized labels are cut to this
   * many characters.
   */
  private static final int MAX_LABEL_LENGTH = 100;
  
  //----------------------------------------------------------------------------------------------
  // Private Fields
  //----------------------------------------------------------------------------------------------
  
  private final Path mOutputDirectory;
  /**
   * This is a per-collector counter that prefixes every file name so files sort in capture order.
   * It is only changed inside the synchronized capture method.
   */
  private int mSequence;
  
  //----------------------------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------------------------
  
  /**
   * Creates a new collector that will save screenshots to the specified output directory.
   *
   * @param pOutputDirectory directory where screenshots will be saved
   */
  public BrowserScreenshotCollector(final Path pOutputDirectory) {
    mOutputDirectory = pOutputDirectory;
    // The directory is created up front so later captures only need to write the file.
    FlexFileUtils.ensureDirectory(pOutputDirectory);
  }
  
  //----------------------------------------------------------------------------------------------
  // Public Methods
  //----------------------------------------------------------------------------------------------
  
  /**
   * Captures a screenshot and saves it as an artifact file.
   *
   * @param pScreenshotWriter writes the screenshot to a file
   * @param pStage            execution stage
   * @param pActionSeq        action sequence or step index
   * @param pLabel            human-readable label for the screenshot
   */
  public synchronized void capture(final Consumer<String> pScreenshotWriter, final String pStage, final int pActionSeq, final String pLabel) {
    // Any failure while building the path or writing the screenshot is logged and swallowed, so a
    // screenshot problem never fails the caller.
    try {
      String file = buildFilePath(pStage, pActionSeq, pLabel);
      
      pScreenshotWriter.accept(file);
    } catch (final Exception e) {
      LOG.logSevere("capture", e, "Error capturing screenshot", new Object[0]
      );
    }
  }
  
  /**
   * Captures a failure screenshot for the specified operation.
   *
   * @param pScreenshotWriter writes the screenshot to a file
   * @param pOperationName    the operation that failed
   */
  public void captureDriverFailure(final Consumer<String> pScreenshotWriter, final String pOperationName) {
    // Driver failures always use stage "driver-error" and action sequence 0. The operation name
    // becomes the label.
    capture(pScreenshotWriter, "driver-error", 0, pOperationName);
  }
  
  //----------------------------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------------------------
  
  private String buildFilePath(final String pStage, final int pActionSeq, final String pLabel) {
    // The counter advances even if the writer later fails, so sequence numbers can have gaps.
    mSequence++;
    
    // For example, the third capture of stage "driver-error", action 0 and label "click Save"
    // produces "3-driver-error_0_click_Save_<millis>.png" inside the output directory.
    return mOutputDirectory.resolve(mSequence + "-" + pStage + "_" + pActionSeq + "_" + sanitizeLabel(pLabel) + "_" + System.currentTimeMillis() + ".png").toString();
  }
  
  private static String sanitizeLabel(final String pLabel) {
    if (pLabel == null || pLabel.isBlank()) {
      return "unknown";
    }
    
    // Characters not allowed in Windows file names, and spaces, become underscores. For example,
    // "a/b: c" becomes "a_b__c".
    final String sanitized = pLabel.replaceAll("[\\\\/:*?\"<>|]", "_").replace(' ', '_');
    
    return (sanitized.length() > MAX_LABEL_LENGTH) ? sanitized.substring(0, MAX_LABEL_LENGTH) : sanitized;
  }
  
}
