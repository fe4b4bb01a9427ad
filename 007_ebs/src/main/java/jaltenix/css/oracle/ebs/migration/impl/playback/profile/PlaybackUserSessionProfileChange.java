package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

/**
 * Represents a required user-session profile change.
 *
 * @param requirement The playback profile requirement that produced this change
 * @param profileOptionId The profile option ID from EBS metadata
 * @param applicationId The application ID from EBS metadata
 * @param hadUserLevelValue {@code true} when a user-level value existed before the change
 * @param originalUserLevelValue The user-level value before the change, or {@code null}
 * @param migrationValue The required value saved at USER level when {@code migrationAction} is {@link PlaybackUserSessionProfileChangeAction#SAVE}
 * @param migrationAction The change action to persist
 */
public record PlaybackUserSessionProfileChange(
    PlaybackUserSessionProfileSetting requirement,
    long profileOptionId,
    long applicationId,
    boolean hadUserLevelValue,
    String originalUserLevelValue,
    String migrationValue,
    PlaybackUserSessionProfileChangeAction migrationAction)
{
    /**
     * Profile change action.
     */
    public enum PlaybackUserSessionProfileChangeAction
    {
        /** Save the required value at USER level. */
        SAVE,

        /** Delete the USER level value for this profile. */
        DELETE
    }
}
