/*
 * Reads a plug-in's MetadataCache, looked up per application type through
 * PluginIntegrationFactory, and flattens its nested groups into ordered maps. Three recursive
 * walkers do the work. addRunOptions and addUserPreferences fill a code-to-name map, a
 * code-to-default map, or both, depending on which map argument is non-null. addEntityTypes
 * collects entity types from module steps. getUserPluginPreferences lays the user's saved JSON
 * over the defaults, and every result is a LinkedHashMap in depth-first metadata order.
 */
package jaltenix.css.model.utils;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.UserPreferenceDBAccess;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.report.userpreferences.UserPreference;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lookups over a plug-in's metadata: the codes and names of its run options, user preferences and
 * entity types, and the current user's preference values.
 */
public final class CSSMetadataUtils
{
    /**
     * Names the transaction that readSavedPreferences opens when no transaction is current.
     */
    private static final String CLZ_NAM = CSSMetadataUtils.class.getName();

    private CSSMetadataUtils()
    {
    }

    private static MetadataCache getMetadata(CSSApplicationTypeEnum pApplicationType)
    {
        return PluginIntegrationFactory.getInstance(pApplicationType).getMetadata();
    }

    /**
     * Run option code to name.
     */
    public static Map<String, String> getRunOptionCodes(CSSApplicationTypeEnum pApplicationType)
    {
        Map<String, String> codes = new LinkedHashMap<>();
        addRunOptions(getMetadata(pApplicationType).getRunOptions(), codes, null);
        return codes;
    }

    /**
     * User preference code to name.
     */
    public static Map<String, String> getUserPreferenceCodes(CSSApplicationTypeEnum pApplicationType)
    {
        Map<String, String> codes = new LinkedHashMap<>();
        addUserPreferences(getMetadata(pApplicationType).getUserPreferencesGroups(), codes, null);
        return codes;
    }

    /**
     * Run option codes go in first, then user preference codes. putAll overwrites, so a code
     * present in both takes the preference's name but keeps the position the run option gave it.
     */
    public static Map<String, String> getRunOptionAndUserPreferenceCodes(CSSApplicationTypeEnum pApplicationType)
    {
        Map<String, String> codes = getRunOptionCodes(pApplicationType);
        codes.putAll(getUserPreferenceCodes(pApplicationType));
        return codes;
    }

    /**
     * Entity type code to name, over the entity types of the plug-in's module steps.
     */
    public static Map<String, String> getEntityTypeCodes(CSSApplicationTypeEnum pApplicationType)
    {
        Map<String, String> codes = new LinkedHashMap<>();
        MetadataCache metadata = getMetadata(pApplicationType);
        addEntityTypes(metadata, metadata.getModuleGroups(true), codes);
        return codes;
    }

    /**
     * The current user's run option and preference values: the metadata's defaults, overridden by
     * the values the user saved (user preference css.&lt;APPLICATION_TYPE&gt;.Defaults).
     */
    public static Map<String, Serializable> getUserPluginPreferences(CSSApplicationTypeEnum pApplicationType)
    {
        // Run option defaults go in first, then preference defaults, then saved values, and each
        // later put wins; a preference sharing a run option's code therefore replaces that
        // option's default.
        Map<String, Serializable> values = new LinkedHashMap<>();
        MetadataCache metadata = getMetadata(pApplicationType);
        addRunOptions(metadata.getRunOptions(), null, values);
        addUserPreferences(metadata.getUserPreferencesGroups(), null, values);
        FlxUserPreferenceDataObject saved = readSavedPreferences(pApplicationType);
        // With no saved row, or an empty saved value, the defaults are returned unchanged.
        if (saved != null && FlexCommonUtils.isNotEmpty(saved.getFdUserPrefValue()))
        {
            JSONObject json = new JSONObject(saved.getFdUserPrefValue());
            for (String key : json.keySet())
            {
                Object value = json.get(key);
                // A JSON null becomes a null entry, and the key stays, overriding any default.
                // Serializable values such as strings, numbers and booleans pass through as they
                // are, and any other value is stored as its toString text. Keys the metadata does
                // not define are added as well.
                values.put(key, value == JSONObject.NULL ? null : (value instanceof Serializable s ? s : value.toString()));
            }
        }
        return values;
    }

    private static FlxUserPreferenceDataObject readSavedPreferences(CSSApplicationTypeEnum pApplicationType)
    {
        // The key is css.<name>.Defaults, so an application type named X reads css.X.Defaults,
        // looked up under the CSS application owner.
        String key = String.format("css.%s.Defaults", pApplicationType.name());
        try
        {
            // Reuses the caller's transaction when one is current, so the read joins it instead of
            // opening a second one.
            FlexTransaction current = FlexTransaction.getCurrent();
            if (current != null)
            {
                return new UserPreferenceDBAccess(current).getUserPreferenceByKey(key, ApplicationOwnerEnum.CSS.name());
            }
            // Otherwise a transaction is opened just for this read, and try-with-resources closes
            // it once the lookup returns.
            try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, "getUserPluginPreferences", null))
            {
                return new UserPreferenceDBAccess(transaction).getUserPreferenceByKey(key, ApplicationOwnerEnum.CSS.name());
            }
        }
        catch (SQLException e)
        {
            // The SQLException is wrapped in the unchecked FlexFrameworkException so that the
            // public methods need not declare it.
            throw new FlexFrameworkException(e);
        }
    }

    /**
     * Walks depth-first, putting a group's own options before those of its subgroups. Either map
     * may be null to skip that output, and a null group ends the branch.
     */
    private static void addRunOptions(RunOptionsGroup pGroup, Map<String, String> pCodes, Map<String, Serializable> pDefaults)
    {
        if (pGroup == null)
        {
            return;
        }
        if (pGroup.getRunOptions() != null)
        {
            for (RunOption option : pGroup.getRunOptions())
            {
                if (pCodes != null)
                {
                    pCodes.put(option.getCode(), option.getName());
                }
                // an option without a default value leaves the value given elsewhere (a plan's language)
                if (pDefaults != null && option.getDefaultValue() != null)
                {
                    pDefaults.put(option.getCode(), option.getDefaultValue());
                }
            }
        }
        if (pGroup.getRunOptionsGroups() != null)
        {
            pGroup.getRunOptionsGroups().forEach(g -> addRunOptions(g, pCodes, pDefaults));
        }
    }

    /**
     * Same walk as addRunOptions, except that a preference's default is put even when null, so a
     * preference without a default still appears as a key with a null value.
     */
    private static void addUserPreferences(UserPreferencesGroup pGroup, Map<String, String> pCodes, Map<String, Serializable> pDefaults)
    {
        if (pGroup == null)
        {
            return;
        }
        if (pGroup.getUserPreferences() != null)
        {
            for (UserPreference preference : pGroup.getUserPreferences())
            {
                if (pCodes != null)
                {
                    pCodes.put(preference.getCode(), preference.getName());
                }
                if (pDefaults != null)
                {
                    pDefaults.put(preference.getCode(), preference.getDefaultValue());
                }
            }
        }
        if (pGroup.getUserPreferencesGroups() != null)
        {
            pGroup.getUserPreferencesGroups().forEach(g -> addUserPreferences(g, pCodes, pDefaults));
        }
    }

    /**
     * Adds each non-empty entity type found on any module step once, naming it from the metadata's
     * entity type entry. The first occurrence in depth-first order fixes its position, and later
     * steps with the same type are skipped.
     */
    private static void addEntityTypes(MetadataCache pMetadata, ModuleGroup pGroup, Map<String, String> pCodes)
    {
        if (pGroup == null)
        {
            return;
        }
        if (pGroup.getModules() != null)
        {
            for (CSSModule module : pGroup.getModules())
            {
                if (module.getModuleSteps() != null)
                {
                    for (ModuleStep step : module.getModuleSteps())
                    {
                        if (FlexCommonUtils.isNotEmpty(step.getEntityType()) && !pCodes.containsKey(step.getEntityType()))
                        {
                            pCodes.put(step.getEntityType(), pMetadata.getEntityType(step.getEntityType()).getName());
                        }
                    }
                }
            }
        }
        if (pGroup.getModuleGroups() != null)
        {
            pGroup.getModuleGroups().forEach(g -> addEntityTypes(pMetadata, g, pCodes));
        }
    }
}
