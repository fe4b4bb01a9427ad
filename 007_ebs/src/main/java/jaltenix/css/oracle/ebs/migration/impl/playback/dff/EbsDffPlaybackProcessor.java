package jaltenix.css.oracle.ebs.migration.impl.playback.dff;

import jaltenix.css.oracle.ebs.migration.impl.playback.AbstractFlexfieldPlaybackProcessor;
import jaltenix.css.oracle.ebs.migration.impl.playback.MigrationPlaybackFile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model-backed EBS DFF playback processor. Uses live EBS metadata
 * (via {@link EbsDffPlaybackMetadataService}) to determine how segment values
 * map to Forms playback file lines.
 */
public class EbsDffPlaybackProcessor extends AbstractFlexfieldPlaybackProcessor {

  private static final String PROMPT_VALUE_DELIMITER = ": ";
  private final EbsDffPlaybackMetadataService mMetadataService;

  public EbsDffPlaybackProcessor(MigrationPlaybackFile pPlaybackFile, EbsDffPlaybackMetadataService pMetadataService) {
    super(pPlaybackFile);
    mMetadataService = pMetadataService;
  }

  @SuppressWarnings("java:S3776")
  public void writeDescriptiveFlexfield(String pFlexfieldName, String pSequenceNo, String pLevelName, String pFieldValue)
      throws IOException {

    EbsDffPlaybackMetadata metadata = mMetadataService.getMetadata(pFlexfieldName);
    List<String> lines = splitFieldValueLines(pFieldValue);
    // Starts at -1 so the first increment gives position 0. Each input line consumes at least one
    // position.
    int outputSegmentNum = -1;
    // Combine the general segment display flags with the context's display flags
    List<Boolean> nonDisplayValues = new ArrayList<>(metadata.getGeneralNonDisplaySegments());
    for (String line : lines) {
      outputSegmentNum++;
      ParsedSegment parsed = parsePromptAndValue(pFlexfieldName, line);

      // When context is not visible, skip at context boundary
      if (outputSegmentNum == metadata.getSkipSegment()) {
        // Example: with 2 general segments and a hidden context, lines 0 and 1 go to positions 0
        // and 1, and the third line goes to position 3.
        outputSegmentNum++;
      }

      // The line at the context boundary is taken as the context name. Its display flags extend
      // the list for the lines after it; general segments without a flag and the context itself
      // are displayed.
      if (metadata.isContextVisible() && outputSegmentNum == metadata.getNumGeneralSegments()) {
        while (nonDisplayValues.size() <= outputSegmentNum) {
          nonDisplayValues.add(true);
        }
        // Add in DFF Context display values, if any exist
        nonDisplayValues.addAll(mMetadataService.getGeneralContextDisplayValues(pFlexfieldName, parsed.value()));
      }

      // Move past segments that are not displayed
      if (FlexCommonUtils.isNotEmpty(nonDisplayValues)) {
        // Steps over false (non-displayed) entries. With flags [true, false, true], position 1
        // moves to 2. Positions past the list are left unchanged.
        while (outputSegmentNum < nonDisplayValues.size() && !nonDisplayValues.get(outputSegmentNum)) {
          outputSegmentNum++;
          if (outputSegmentNum == metadata.getSkipSegment()) {
            outputSegmentNum++;
          }
        }
      }

      // Skip writing the context segment value as a standalone line
      // when context is visible but not enterable (context sync is Y).
      if (metadata.isContextVisible() && !metadata.isContextEnterable() &&
          outputSegmentNum == metadata.getNumGeneralSegments()) {
        // do nothing
      }
      else {
        writeSegmentPair(outputSegmentNum, 0, parsed.value(), pSequenceNo, pLevelName);
      }
    }

    // Called even when the field value has no lines.
    finishFlexfield(pSequenceNo, pLevelName);
  }

  protected ParsedSegment parsePromptAndValue(String pFlexfieldName, String pLine) {
    // A line without ": " still consumes a segment position, with an empty value.
    if (FlexCommonUtils.isEmpty(pLine) || (pLine.indexOf(PROMPT_VALUE_DELIMITER) < 0)) {
      return new ParsedSegment("", "");
    }

    // A limit of -1 keeps trailing empty strings, so "Name: " gives ["Name", ""] and an empty
    // value.
    final String[] promptParts = pLine.split(PROMPT_VALUE_DELIMITER, -1);
    if ((promptParts.length == 1)) {
      return new ParsedSegment(promptParts[0], "");
    }
    if (promptParts.length == 2) {
      return new ParsedSegment(promptParts[0], promptParts[1]);
    }

    // The line holds several delimiters (in the prompt or the value).
    // Extend the prompt one delimiter at a time, from the left, until it matches
    // a segment prompt of the flexfield; the rest is the value.

    String prompt = promptParts[0];
    // Example "A: B: C": the prompt "A" is checked first, and if it does not match, the prompt
    // becomes "A: B" with value "C". If nothing matches, the prompt runs up to the last delimiter.
    // Each check is an uncached query.
    String value = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());
    for (int i = 1; i < promptParts.length - 1; ++i) {
      if (mMetadataService.isPromptMatch(pFlexfieldName, prompt)) {
        break;
      }
      prompt = pLine.substring(0, pLine.indexOf(PROMPT_VALUE_DELIMITER, prompt.length() + PROMPT_VALUE_DELIMITER.length()));
      value = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());
    }

    return new ParsedSegment(prompt, value);
  }
}
