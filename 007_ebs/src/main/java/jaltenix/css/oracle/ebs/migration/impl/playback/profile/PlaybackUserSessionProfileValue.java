/*
 * Holds one profile option row, with a null value for metadata rows.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

public record PlaybackUserSessionProfileValue(String profileName, String profileOptionValue, long profileOptionId, long applicationId)
{
}
