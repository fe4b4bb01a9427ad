package jaltenix.css.oracle.ebs.migration.impl.api.dff;

/**
 * DFF segment mapping data queried for a descriptive flexfield API parameter.
 */
public record EbsDffApiSegment(
    String prompt,
    String applicationColumnName,
    String flexValueSetId,
    String validationType,
    String flexValueSetName,
    String formatType) {
}
