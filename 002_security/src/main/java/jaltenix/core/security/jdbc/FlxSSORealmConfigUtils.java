package jaltenix.core.security.jdbc;

import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Centralizes the storage of per-application-owner SSO realm configuration strings. The persisted value
 * can contain one SSO configuration section for each {@link ApplicationOwnerEnum} value.
 */
public final class FlxSSORealmConfigUtils
{
	private FlxSSORealmConfigUtils()
	{
		// no instances
	}
	
	public static boolean hasApplicationOwnerDelimiter(final String pStoredConfig)
	{
		// Only the marker substring is checked. Any value containing it is treated as sectioned,
		// even if no owner name follows.
		return FlexCommonUtils.isNotEmpty(pStoredConfig) && pStoredConfig.contains("#####SSO_REALM_START#####");
	}
	
	public static String getDelimiterLine(final ApplicationOwnerEnum pApplicationOwner)
	{
		// For example, JUNIT gives "#####SSO_REALM_START#####JUNIT#####SSO_REALM_START#####".
		return "#####SSO_REALM_START#####" + pApplicationOwner.name() + "#####SSO_REALM_START#####";
	}

	public static ApplicationOwnerEnum[] getConfiguredApplicationOwners()
	{
		// Sized one less than values() because JUNIT is skipped. Order follows enum declaration
		// order, which fixes the section order in buildStoredConfig.
		ApplicationOwnerEnum[] rtn = new ApplicationOwnerEnum[ApplicationOwnerEnum.values().length - 1];
		int index = 0;
		for(ApplicationOwnerEnum owner : ApplicationOwnerEnum.values())
		{
			if(ApplicationOwnerEnum.JUNIT != owner)
			{
				rtn[index++] = owner;
			}
		}
		return rtn;
	}
	
	/**
	 * Extracts the configuration that belongs to the requested application owner. Legacy values without a
	 * delimiter are treated as the configuration for every application owner.
	 */
	public static String extractConfigForApplicationOwner(final String pStoredConfig, final ApplicationOwnerEnum pApplicationOwner)
	{
		String rtn = pStoredConfig;
		// Null, empty or unsectioned values are returned unchanged for every owner. A sectioned
		// value yields "" when the owner has no section.
		if(!FlexCommonUtils.isEmpty(pStoredConfig) && hasApplicationOwnerDelimiter(pStoredConfig))
		{
			Map<ApplicationOwnerEnum, String> sections = parseSections(pStoredConfig);
			rtn = sections.getOrDefault(pApplicationOwner, "");
		}
		return rtn;
	}
	
	/**
	 * Updates only the requested application owner section.  Existing owner sections are preserved.  If the
	 * stored value has no delimiter the old single config is copied into a section for every application owner.
	 */
	public static String mergeConfigForApplicationOwner(final String pStoredConfig, final ApplicationOwnerEnum pApplicationOwner,
			final String pApplicationConfig)
	{
		Map<ApplicationOwnerEnum, String> sections;
		if(!hasApplicationOwnerDelimiter(pStoredConfig))
		{
			sections = new LinkedHashMap<>();
			// Null is treated as an empty legacy config, so every configured owner gets an empty
			// section.
			String legacyConfig = pStoredConfig == null ? "" : pStoredConfig;
			for(ApplicationOwnerEnum owner : getConfiguredApplicationOwners())
			{
				sections.put(owner, legacyConfig);
			}
		}
		else
		{
			sections = parseSections(pStoredConfig);
		}

		// A null config is stored as "", which leaves only the delimiter line for that owner.
		sections.put(pApplicationOwner, pApplicationConfig == null ? "" : pApplicationConfig);
		return buildStoredConfig(sections);
	}
	
	/**
	 * Converts a single saved config value without delimiters into one section per application owner,
	 * each holding the legacy config.
	 */
	public static String ensureSSORealmConfigsPerApplicationOwner(final String pStoredConfig)
	{
		String rtn = pStoredConfig;
		
		// Empty configs and configs that already have the delimiter are returned unchanged
		if(!FlexCommonUtils.isEmpty(pStoredConfig) && !hasApplicationOwnerDelimiter(pStoredConfig))
		{
			Map<ApplicationOwnerEnum, String> sections = new LinkedHashMap<>();
			for(ApplicationOwnerEnum owner : getConfiguredApplicationOwners())
			{
				sections.put(owner, pStoredConfig);
			}
			rtn = buildStoredConfig(sections);
		}

		return rtn;
	}
	
	private static Map<ApplicationOwnerEnum, String> parseSections(final String pStoredConfig)
	{
		Map<ApplicationOwnerEnum, String> sections = new LinkedHashMap<>();
		// Splitting on runs of CR/LF handles both line endings but drops blank lines inside a
		// section. Lines before the first delimiter are discarded. A repeated owner section
		// replaces the earlier one.
		String[] lines = pStoredConfig.split("[\r\n]+");

		ApplicationOwnerEnum currentOwner = null;
		StringBuilder currentConfig = new StringBuilder();
		for(String line : lines)
		{
			ApplicationOwnerEnum owner = getApplicationOwnerFromDelimiterLine(line);
			if(owner != null)
			{
				if(currentOwner != null)
				{
					sections.put(currentOwner, currentConfig.toString());
					currentConfig = new StringBuilder();
				}
				currentOwner = owner;
			}
			else if(currentOwner != null)
			{
				if(currentConfig.length() > 0)
				{
					currentConfig.append("\n");
				}
				currentConfig.append(line);
			}
		}

		if(currentOwner != null)
		{
			sections.put(currentOwner, currentConfig.toString());
		}

		return sections;
	}
	
	private static ApplicationOwnerEnum getApplicationOwnerFromDelimiterLine(final String pLine)
	{
		for(ApplicationOwnerEnum owner : getConfiguredApplicationOwners())
		{
			// Matched with contains, so text around the delimiter on the same line still counts as
			// that owner's start. The JUNIT marker is never recognized.
			if(pLine.contains(getDelimiterLine(owner)))
			{
				return owner;
			}
		}
		return null;
	}
	
	private static String buildStoredConfig(final Map<ApplicationOwnerEnum, String> pSections)
	{
		StringBuilder storedConfig = new StringBuilder();
		// Output order comes from the enum, not the map. Owners absent from the map are left out,
		// and each config is trimmed.
		for(ApplicationOwnerEnum owner : getConfiguredApplicationOwners())
		{
			if(pSections.containsKey(owner))
			{
				if(storedConfig.length() > 0)
				{
					storedConfig.append("\n");
				}
				storedConfig.append(getDelimiterLine(owner));
				String config = pSections.get(owner);
				if(FlexCommonUtils.isNotEmpty(config))
				{
					storedConfig.append("\n").append(config.trim());
				}
			}
		}
		return storedConfig.toString();
	}
	
	/**
	 * Determines whether the stored SSO realm config changed.
	 */
	public static boolean storedConfigChanged(final String pOriginalConfig, final String pUpdatedConfig)
	{
		// Comparison is null-safe, so two nulls count as unchanged.
		return !Objects.equals(pOriginalConfig, pUpdatedConfig);
	}
}
