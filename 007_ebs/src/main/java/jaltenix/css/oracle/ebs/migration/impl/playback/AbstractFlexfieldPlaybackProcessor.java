package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Forms playback processors that generate flexfield keyboard input and record playback.
 */
public abstract class AbstractFlexfieldPlaybackProcessor {

  protected final MigrationPlaybackFile mPlaybackFile;

  public AbstractFlexfieldPlaybackProcessor(MigrationPlaybackFile pPlaybackFile) {
    mPlaybackFile = pPlaybackFile;
  }

  /**
   * Write a single segment entry (comment, value, validate) to the playback file.
   *
   * @param pSegmentNum Prompt segment number.
   * @param pColumn     Column within the segment grid.
   * @param pValue      Value typed into the segment.
   * @param pSequenceNo Sequence number.
   * @param pLevelName  Level name.
   * @throws IOException If writing fails.
   */
  protected void writeSegmentPair(
      int pSegmentNum,
      int pColumn,
      String pValue,
      String pSequenceNo,
      String pLevelName) throws IOException {
    mPlaybackFile.writeSequenceComment(pSequenceNo, pLevelName);
    mPlaybackFile.writeFlexUpdate(pSegmentNum, pColumn, pValue);
    mPlaybackFile.writeFlexValidate(pSegmentNum, pColumn);
  }

  /**
   * Write the flexfield accept entries after all segments have been entered.
   *
   * @param pSequenceNo Sequence number.
   * @param pLevelName  Level name.
   * @throws IOException If writing fails.
   */
  protected void finishFlexfield(
      String pSequenceNo,
      String pLevelName) throws IOException {
    mPlaybackFile.writeSequenceComment(pSequenceNo, pLevelName);
    mPlaybackFile.writeFlexAccept();
  }

  protected List<String> splitFieldValueLines(String pFieldValue) {
    if (FlexCommonUtils.isEmpty(pFieldValue)) {
      return List.of();
    }

    String[] valueLines = pFieldValue.split("\n");
    List<String> segmentValues = new ArrayList<>();
    for (String valueLine : valueLines) {
      if (FlexCommonUtils.isNotEmpty(valueLine)) {
        segmentValues.add(valueLine);
      }
    }

    return segmentValues;
  }

  public record ParsedSegment(String prompt, String value) {
  }
}
