/*
 * Lists the profile options that playback controls. Each constant holds the option name used in
 * SQL, how its required value is chosen, a fixed value for the VALUE kind, and whether a
 * site-level value may stand in for a missing user value. The class also holds the two name lists
 * that PlaybackUserSessionProfileManager queries at user and site level. fetchProfileMetadata uses
 * every constant's name.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

import java.util.List;

public enum PlaybackUserSessionProfileSetting
{
	ICX_NUMERIC_CHARACTERS("ICX_NUMERIC_CHARACTERS", ProfileSettingDefaultType.VALUE, ".,", true),
	ICX_DATE_FORMAT_MASK("ICX_DATE_FORMAT_MASK", ProfileSettingDefaultType.VALUE, "DD-MON-RRRR", true),
	APPS_LOOK_AND_FEEL("APPS_LOOK_AND_FEEL", ProfileSettingDefaultType.UNSET, null, false),
	APPLICATIONS_HOME_PAGE("APPLICATIONS_HOME_PAGE", ProfileSettingDefaultType.VALUE, "FWK_TREE", true),
	APPLICATIONS_START_PAGE("APPLICATIONS_START_PAGE", ProfileSettingDefaultType.UNSET, null, false),
	ICX_LANGUAGE("ICX_LANGUAGE", ProfileSettingDefaultType.PLAN_LANGUAGE, null, true),
	FND_BRANDING_SIZE("FND_BRANDING_SIZE", ProfileSettingDefaultType.VALUE, "REG", true),
	/**
	 * The constant name cannot contain a colon, so the profile name string holds the real option
	 * name used in queries and procedure calls.
	 */
	DATETRACK_SESSION_DATE_WARNING("DATETRACK:SESSION_DATE_WARNING", ProfileSettingDefaultType.VALUE, "NEVER", true),
	ICX_FORMS_LAUNCHER("ICX_FORMS_LAUNCHER", ProfileSettingDefaultType.FORMS_LAUNCHER, null, false);
	
	/**
	 * Only VALUE constants carry a required value. UNSET, PLAN_LANGUAGE and FORMS_LAUNCHER
	 * constants all pass null.
	 */
	public enum ProfileSettingDefaultType
	{
		VALUE,
		UNSET,
		PLAN_LANGUAGE,
		FORMS_LAUNCHER;
	}
	
	/**
	 * Names queried at user level for the playback user. The list holds every constant's name plus
	 * FND_ENABLE_OPEN_LOV_IN_POPUP.
	 */
	private static final List<String> USER_LEVEL_QUERY_PROFILES = List.of(
			"ICX_NUMERIC_CHARACTERS",
			"ICX_DATE_FORMAT_MASK",
			"APPS_LOOK_AND_FEEL",
			"APPLICATIONS_HOME_PAGE",
			"APPLICATIONS_START_PAGE",
			"FND_ENABLE_OPEN_LOV_IN_POPUP",
			"ICX_LANGUAGE",
			"FND_BRANDING_SIZE",
			"DATETRACK:SESSION_DATE_WARNING",
			"ICX_FORMS_LAUNCHER");
	/**
	 * These names match exactly the six constants whose fallback flag is true. The list is written
	 * by hand, not derived from the flags, so it must be updated when a flag changes.
	 */
	private static final List<String> SITE_LEVEL_QUERY_PROFILES = List.of(
			"ICX_NUMERIC_CHARACTERS",
			"ICX_DATE_FORMAT_MASK",
			"APPLICATIONS_HOME_PAGE",
			"ICX_LANGUAGE",
			"FND_BRANDING_SIZE",
			"DATETRACK:SESSION_DATE_WARNING");
	
	private final String mProfileName;
	private final ProfileSettingDefaultType mKind;
	private final String mRequiredValue;
	/**
	 * True on six constants, which are the ones listed in SITE_LEVEL_QUERY_PROFILES.
	 */
	private final boolean mUseSiteLevelFallback;
	
	PlaybackUserSessionProfileSetting(final String pProfileName, final ProfileSettingDefaultType pKind, final String pRequiredValue, final boolean pUseSiteLevelFallback)
	{
		mProfileName = pProfileName;
		mKind = pKind;
		mRequiredValue = pRequiredValue;
		mUseSiteLevelFallback = pUseSiteLevelFallback;
	}
	
	public String getProfileName()
	{
		return mProfileName;
	}
	
	public ProfileSettingDefaultType getKind()
	{
		return mKind;
	}
	
	public String getRequiredValue()
	{
		return mRequiredValue;
	}
	
	public boolean usesSiteLevelFallback()
	{
		return mUseSiteLevelFallback;
	}
	
	public static List<String> getUserLevelQueryProfileNames()
	{
		return USER_LEVEL_QUERY_PROFILES;
	}
	
	public static List<String> getSiteLevelQueryProfileNames()
	{
		return SITE_LEVEL_QUERY_PROFILES;
	}
}
