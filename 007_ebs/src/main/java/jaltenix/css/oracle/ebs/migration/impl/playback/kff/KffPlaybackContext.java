package jaltenix.css.oracle.ebs.migration.impl.playback.kff;

/**
 * Immutable context record holding KFF (Key FlexField) playback data needed to write a flexfield entry.
 *
 * <p>This record carries the data that {@link EbsKffPlaybackProcessor} needs to write a flexfield
 * entry to the playback file: the structure, the segment values, and the KFF behaviour.</p>
 *
 * @param flexfieldName   The flexfield name in the form {@code ID_FLEX_CODE|...}
 * @param behaviour       The KFF behaviour; {@code L} also writes the high and extra values
 * @param kffStructure    The structure name or field name for structure resolution
 * @param lowValue        The low value
 * @param highValue       The high value, written for {@code L} behaviour
 * @param extraValue      The extra value, written for {@code L} behaviour
 * @param sequenceNo      The sequence number of the flexfield entry
 * @param levelName       The level name
 *
 * @see EbsKffPlaybackProcessor
 */
public record KffPlaybackContext(String flexfieldName,
                                  String behaviour,
                                  String kffStructure,
                                  String lowValue,
                                  String highValue,
                                  String extraValue,
                                  String sequenceNo,
                                  String levelName)
{
}
