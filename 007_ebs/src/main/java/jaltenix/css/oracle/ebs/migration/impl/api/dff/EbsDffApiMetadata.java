/*
 * Holds one flexfield's context visibility, context prompt, and counts of enabled, displayed
 * global and non-global segments.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.dff;

/**
 * Oracle EBS descriptive flexfield metadata.
 */
public record EbsDffApiMetadata(
    boolean contextVisible,
    String contextPrompt,
    int globalSegmentCount,
    int contextSegmentCount) {

  public boolean hasContextSegments() {
    return contextSegmentCount > 0;
  }
}
