/*
 * Decides, for each playback profile setting, whether the user's USER-level profile value must be
 * saved or deleted, and returns those decisions as PlaybackUserSessionProfileChange records.
 * evaluateRequiredChanges walks every setting, gathers its USER row, its SITE row (only when the
 * setting allows site fallback) and its metadata row, and passes them to evaluateRequirement. That
 * method computes the effective value and dispatches on the setting's kind: UNSET goes to the
 * delete path, the other kinds go to the compare-and-save path. All methods are static and share
 * no state, and none catches an exception, so a failure on one setting aborts the whole
 * evaluation.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Evaluates required playback user-session profile options and returns the USER-level changes
 * needed to meet playback requirements.
 * <p>
 * The effective value is the USER-level value when present, otherwise the SITE-level value when the
 * requirement uses site-level fallback. Profile metadata is only used to resolve the profile option
 * and application IDs. Changes per kind:
 * <ul>
 *   <li>VALUE, PLAN_LANGUAGE and FORMS_LAUNCHER: save required value at USER level when the effective value differs</li>
 *   <li>UNSET: if a user value exists, delete it, keeping the original value in the change</li>
 * </ul>
 */
public final class PlaybackUserSessionProfileEvaluator
{
    /**
     * Utility class.
     */
    private PlaybackUserSessionProfileEvaluator()
    {
    }

    /**
     * Evaluates required user session profile option changes.
     *
     * @param pUserLevelProfiles USER-level current values for all relevant profile options
     * @param pSiteLevelProfiles SITE-level current values for all relevant profile options
     * @param pProfileMetadata Profile metadata values for all relevant profile options
     * @param pPlanLanguage The plan language required for ICX_LANGUAGE
     * @param pEbsApplicationUrl The configured EBS application URL
     * @param pEbsUsername The playback username
     * @return List of required profile changes
     */
    public static List<PlaybackUserSessionProfileChange> evaluateRequiredChanges(
        Map<String, PlaybackUserSessionProfileValue> pUserLevelProfiles,
        Map<String, PlaybackUserSessionProfileValue> pSiteLevelProfiles,
        Map<String, PlaybackUserSessionProfileValue> pProfileMetadata,
        String pPlanLanguage,
        String pEbsApplicationUrl,
        String pEbsUsername)
    {
        List<PlaybackUserSessionProfileChange> changes = new ArrayList<>();
        // Iterates the enum in declaration order, so the returned list follows that order and
        // holds at most one change per setting.
        for (PlaybackUserSessionProfileSetting requirement : PlaybackUserSessionProfileSetting.values())
        {
            PlaybackUserSessionProfileValue userProfile = pUserLevelProfiles.get(requirement.getProfileName());
            // Without site fallback the site row is never read, so the effective value later
            // depends only on the USER level.
            PlaybackUserSessionProfileValue siteProfile =
                requirement.usesSiteLevelFallback() ? pSiteLevelProfiles.get(requirement.getProfileName()) : null;
            // Metadata is only a last source for the profile option and application IDs; its value
            // is never compared.
            PlaybackUserSessionProfileValue profileMetadata = pProfileMetadata.get(requirement.getProfileName());

            PlaybackUserSessionProfileChange change = evaluateRequirement(requirement,
                                                                          userProfile,
                                                                          siteProfile,
                                                                          profileMetadata,
                                                                          pPlanLanguage,
                                                                          pEbsApplicationUrl,
                                                                          pEbsUsername);
            // A null result means the setting already meets its requirement and needs no change.
            if (change != null)
            {
                changes.add(change);
            }
        }
        return changes;
    }

    /**
     * Evaluates the specified profile option requirement.
     */
    private static PlaybackUserSessionProfileChange evaluateRequirement(PlaybackUserSessionProfileSetting pRequirement,
                                                                        PlaybackUserSessionProfileValue pUserProfile,
                                                                        PlaybackUserSessionProfileValue pSiteProfile,
                                                                        PlaybackUserSessionProfileValue pProfileMetadata,
                                                                        String pPlanLanguage,
                                                                        String pEbsApplicationUrl,
                                                                        String pEbsUsername)
    {
        // An empty USER value counts as no USER value, so an empty string and a missing row behave
        // the same.
        boolean hadUserLevelValue = pUserProfile != null
            && FlexCommonUtils.isNotEmpty(pUserProfile.profileOptionValue());
        String userLevelValue = hadUserLevelValue ? pUserProfile.profileOptionValue() : null;
        // For example, with USER empty and SITE set to Y under fallback, the effective value is Y;
        // without fallback it is null.
        String effectiveValue =
            hadUserLevelValue ? userLevelValue : getSiteLevelValue(pSiteProfile);

        // The switch expression has no default branch, so the compiler requires every kind of the
        // setting enum to be listed here.
        return switch (pRequirement.getKind())
        {
            case UNSET -> evaluateUnsetRequirement(pRequirement,
                                                   pUserProfile,
                                                   hadUserLevelValue,
                                                   userLevelValue,
                                                   effectiveValue);
            case VALUE,
                 PLAN_LANGUAGE,
                 FORMS_LAUNCHER ->
                    evaluateValueRequirement(pRequirement,
                                             pUserProfile,
                                             pSiteProfile,
                                             pProfileMetadata,
                                             hadUserLevelValue,
                                             userLevelValue,
                                             effectiveValue,
                                             pPlanLanguage,
                                             pEbsApplicationUrl,
                                             pEbsUsername);
        };
    }

    /**
     * Evaluates UNSET requirement for a single profile option.
     */
    private static PlaybackUserSessionProfileChange evaluateUnsetRequirement(PlaybackUserSessionProfileSetting pRequirement,
                                                                             PlaybackUserSessionProfileValue pUserProfile,
                                                                             boolean pHadUserLevelValue,
                                                                             String pUserLevelValue,
                                                                             String pEffectiveValue)
    {
        // Only a non-empty USER value leads to a DELETE; the SITE value is never removed, and with
        // no USER value nothing is returned.
        if (pHadUserLevelValue && !FlexCommonUtils.isEmpty(pEffectiveValue))
        {
            // The IDs are taken straight from the USER row, and the original value is kept so it
            // can be restored; migrationValue stays null for a DELETE.
            return new PlaybackUserSessionProfileChange(pRequirement,
                                                        pUserProfile.profileOptionId(),
                                                        pUserProfile.applicationId(),
                                                        true,
                                                        pUserLevelValue,
                                                        null,
                                                        PlaybackUserSessionProfileChange.PlaybackUserSessionProfileChangeAction.DELETE);
        }
        return null;
    }

    /**
     * Evaluates VALUE, PLAN_LANGUAGE, and FORMS_LAUNCHER profile requirements.
     */
    private static PlaybackUserSessionProfileChange evaluateValueRequirement(PlaybackUserSessionProfileSetting pRequirement,
                                                                             PlaybackUserSessionProfileValue pUserProfile,
                                                                             PlaybackUserSessionProfileValue pSiteProfile,
                                                                             PlaybackUserSessionProfileValue pProfileMetadata,
                                                                             boolean pHadUserLevelValue,
                                                                             String pUserLevelValue,
                                                                             String pEffectiveValue,
                                                                             String pPlanLanguage,
                                                                             String pEbsApplicationUrl,
                                                                             String pEbsUsername)
    {
        // The required value is resolved before the comparison, so a missing plan language or URL
        // throws even when the current value would already match.
        String requiredValue = resolveRequiredValue(pRequirement, pPlanLanguage, pEbsApplicationUrl, pEbsUsername);
        // Objects.equals treats two nulls as equal and compares case-sensitively, so Y and y count
        // as a difference and produce a SAVE.
        if (Objects.equals(requiredValue, pEffectiveValue))
        {
            return null;
        }

        // Both IDs are resolved only after a change is known to be needed, so a missing ID only
        // matters when a SAVE is required.
        long profileOptionId = resolveProfileOptionId(pUserProfile, pSiteProfile, pProfileMetadata);
        long applicationId = resolveApplicationId(pUserProfile, pSiteProfile, pProfileMetadata);
        // Only the profile option ID is checked; the application ID is passed on as resolved, even
        // if it is zero.
        if (profileOptionId <= 0)
        {
            throw new IllegalStateException(String.format(
                "Unable to resolve profile option metadata for profile [%s]",
                pRequirement.getProfileName()));
        }

        return new PlaybackUserSessionProfileChange(pRequirement,
                                                    profileOptionId,
                                                    applicationId,
                                                    pHadUserLevelValue,
                                                    pUserLevelValue,
                                                    requiredValue,
                                                    PlaybackUserSessionProfileChange.PlaybackUserSessionProfileChangeAction.SAVE);
    }

    /**
     * Resolves the best profile option ID across all profile levels.
     */
    private static long resolveProfileOptionId(PlaybackUserSessionProfileValue pUserProfile,
                                               PlaybackUserSessionProfileValue pSiteProfile,
                                               PlaybackUserSessionProfileValue pProfileMetadata)
    {
        // The order is USER row, then SITE row, then metadata; a row with a non-positive ID is
        // skipped in favour of the next source.
        if (pUserProfile != null && pUserProfile.profileOptionId() > 0)
        {
            return pUserProfile.profileOptionId();
        }
        if (pSiteProfile != null && pSiteProfile.profileOptionId() > 0)
        {
            return pSiteProfile.profileOptionId();
        }
        // Metadata is returned without a positive check, and a missing row yields 0, which
        // triggers the exception in evaluateValueRequirement.
        return pProfileMetadata != null ? pProfileMetadata.profileOptionId() : 0;
    }

    /**
     * Resolves the best application ID across all profile levels.
     */
    private static long resolveApplicationId(PlaybackUserSessionProfileValue pUserProfile,
                                             PlaybackUserSessionProfileValue pSiteProfile,
                                             PlaybackUserSessionProfileValue pProfileMetadata)
    {
        // This tests profileOptionId rather than applicationId, so both IDs come from the same
        // row. For example, a USER row with option ID 0 and a SITE row with option ID 1234 take
        // both IDs from the SITE row.
        if (pUserProfile != null && pUserProfile.profileOptionId() > 0)
        {
            return pUserProfile.applicationId();
        }
        if (pSiteProfile != null && pSiteProfile.profileOptionId() > 0)
        {
            return pSiteProfile.applicationId();
        }
        return pProfileMetadata != null ? pProfileMetadata.applicationId() : 0;
    }

    /**
     * Resolves the effective required value for the requirement.
     */
    private static String resolveRequiredValue(PlaybackUserSessionProfileSetting pRequirement,
                                               String pPlanLanguage,
                                               String pEbsApplicationUrl,
                                               String pEbsUsername)
    {
        // An empty plan language is rejected here, before any comparison, and the
        // IllegalStateException it throws propagates out of evaluateRequiredChanges.
        if (pRequirement.getKind() == PlaybackUserSessionProfileSetting.ProfileSettingDefaultType.PLAN_LANGUAGE)
        {
            if (FlexCommonUtils.isEmpty(pPlanLanguage))
            {
                throw new IllegalStateException("Plan language is required to evaluate ICX_LANGUAGE profile");
            }
            return pPlanLanguage;
        }
        // The builder throws IllegalStateException for a missing URL or username, and
        // IllegalArgumentException when the URL cannot be parsed.
        if (pRequirement.getKind() == PlaybackUserSessionProfileSetting.ProfileSettingDefaultType.FORMS_LAUNCHER)
        {
            return PlaybackIcxFormsLauncherProfileValueBuilder.buildRequiredValue(pEbsApplicationUrl, pEbsUsername);
        }
        // VALUE settings use their fixed required value; UNSET never reaches this method because
        // the switch routes it to evaluateUnsetRequirement.
        return pRequirement.getRequiredValue();
    }

    /**
     * Maps an empty SITE value to null, so an empty SITE value and a missing SITE row give the
     * same effective value.
     */
    private static String getSiteLevelValue(PlaybackUserSessionProfileValue pSiteProfile)
    {
        if (pSiteProfile != null && !FlexCommonUtils.isEmpty(pSiteProfile.profileOptionValue()))
        {
            return pSiteProfile.profileOptionValue();
        }
        return null;
    }
}
