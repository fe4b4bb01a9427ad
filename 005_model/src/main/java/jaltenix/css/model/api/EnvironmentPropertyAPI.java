package jaltenix.css.model.api;

import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinitionSet;
import jaltenix.css.model.cache.EnvironmentHealthCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.script.CSSExecuteScript;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.settings.CSSSettings;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This API provides all business logic related to EnvironmentProperty DB access.
 */
public class EnvironmentPropertyAPI extends AbstractCSSAPI {

    private final static FlexLogger LOG = FlexLogger.getLogger(EnvironmentPropertyAPI.class.getName());

    /**
     * Gets a list of default environment properties by application type.
     *
     * @param pApplicationType
     * @return List of EnvironmentPropertyDataObjects which are the default from the properties in the property definition of the application type.
     * Includes default values.
     */
    public List<EnvironmentPropertyDataObject> getDefaultEnvironmentPropertiesByApplicationType(CSSApplicationTypeEnum pApplicationType) {
        String methodName = "getDefaultEnvironmentPropertiesByApplicationType";
        LOG.logInfoEntering(methodName, pApplicationType);

        // Definitions come from the plugin metadata of the application type, not from the
        // database.
        CSSPropertyDefinitionSet propertyDefinitionSet = PluginIntegrationFactory.getInstance(pApplicationType).getMetadata().getEnvironmentPropertyDefinitionSet();
        List<EnvironmentPropertyDataObject> result = new ArrayList<>();

        // One property is produced per definition, including inactive ones, with the active flag
        // copied over.
        for (CSSPropertyDefinition definition : propertyDefinitionSet.toPropertyDefinitionList()) {
            EnvironmentPropertyDataObject property = new EnvironmentPropertyDataObject();
            property.setPropertyCode(definition.getCode());
            property.setIsActive(definition.isActive());

            //If the metadata had a default value, default for that is set, else run the script and execute and set that value. If nothing present, leave null.
            if (FlexCommonUtils.isNotEmpty((String) definition.getDefaultValue())) {
                property.setPropertyValue(definition.getDefaultValue());
            } else if (FlexCommonUtils.isNotEmpty(definition.getDefaultValueScript())) {
                // A script returning null leaves the value null, the same as when no default
                // exists.
                property.setPropertyValue(getPropertyDefaultValueFromScript(definition));
            }

            result.add(property);
        }

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    //Helper for getDefaultEnvironmentPropertiesByApplicationType.
    public String getPropertyDefaultValueFromScript(CSSPropertyDefinition pDefinition) {

        String methodName = "getPropertyDefaultValueFromScript";
        LOG.logInfoEntering(methodName, pDefinition);

        String result = null;

        if (FlexCommonUtils.isNotEmpty(pDefinition.getDefaultValueScript())) {

            // Every general setting is passed to the script as an input under its own key, so
            // scripts can derive defaults from them.
            CSSExecuteScript script = new CSSExecuteScript(pDefinition.getDefaultValueScript());

            Map<String, String> generalSettings = CSSSettings.singleton().getGeneralSettingsProperties().getAll();

            if (generalSettings != null) {
                for (Map.Entry<String, String> setting : generalSettings.entrySet()) {
                    script.setInput(setting.getKey(), setting.getValue());
                }
            }

            // Any non-null result is turned into text; for example, an integer result of 8080
            // becomes "8080".
            Object defaultValueResult = script.eval();

            if (defaultValueResult != null) {
                result = defaultValueResult.toString();
            }
        }

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Update environment properties - the existing environment properties are deleted and the lists provided are used as the new properties
     * The connection is tested afterwards and the environment health status is updated.
     *
     * @param pEnvironmentId
     * @param pProperties
     * @return List of EnvironmentPropertyDataObjects with updated properties and values.
     */
    public List<EnvironmentPropertyDataObject> updateEnvironmentProperties(Long pEnvironmentId, List<EnvironmentPropertyDataObject> pProperties) {
        String methodName = "updateEnvironmentProperties";
        LOG.logInfoEntering(methodName, pEnvironmentId, pProperties);

        // Checked before the transaction so a denied caller changes nothing.
        CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        List<EnvironmentPropertyDataObject> result = useTransaction(methodName, t -> {
                    // Existing properties are deleted and replaced by this list, so a property
                    // left out of it is removed.
                    List<EnvironmentPropertyDataObject> properties = new EnvironmentPropertyDBAccess(t).updateEnvironmentProperties(pEnvironmentId, pProperties);
                    t.commit();
                    return properties;
                }
        );

        //The connection test runs outside the transaction
        CSSEnvironmentTestResponse response = new EnvironmentAPI().testConnection(pEnvironmentId);
        // Needed because the ID-based test does not write the result to the health cache.
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(pEnvironmentId, response);

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Patch environment properties - for properties that exist, they are updated and new ones are added.
     * The connection is tested afterwards and the environment health status is updated.
     *
     * @param pEnvironmentId
     * @param pProperties
     * @return List - Returns the full list of patched environment properties for the provided environment ID.
     */
    public List<EnvironmentPropertyDataObject> patchEnvironmentProperties(Long pEnvironmentId, List<EnvironmentPropertyDataObject> pProperties) {
        String methodName = "patchEnvironmentProperties";
        LOG.logInfoEntering(methodName, pEnvironmentId, pProperties);

        CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        List<EnvironmentPropertyDataObject> result = useTransaction(methodName, t -> {
                    // Unlike the update, properties missing from the list are kept; the full
                    // resulting set is returned.
                    List<EnvironmentPropertyDataObject> properties = new EnvironmentPropertyDBAccess(t).patchEnvironmentProperties(pEnvironmentId, pProperties);
                    t.commit();
                    return properties;
                }
        );

        //The connection test runs outside the transaction
        CSSEnvironmentTestResponse response = new EnvironmentAPI().testConnection(pEnvironmentId);
        EnvironmentHealthCache.singleton().updateEnvironmentStatus(pEnvironmentId, response);

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Get list of Environment Properties for a given environment PK.
     *
     * @param pEnvironmentId
     * @return List of EnvironmentPropertyDataObject
     */
    public List<EnvironmentPropertyDataObject> getEnvironmentPropertiesByEnvironmentId(Long pEnvironmentId) {
        String methodName = "getEnvironmentPropertiesByEnvironmentId";
        LOG.logInfoEntering(methodName, pEnvironmentId);

        CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, pEnvironmentId);

        List<EnvironmentPropertyDataObject> result = useTransaction(methodName, t -> {
                    return new EnvironmentPropertyDBAccess(t).getEnvironmentPropertiesByEnvironmentId(pEnvironmentId);
                }
        );

        LOG.logInfoExiting(methodName, result);
        return result;
    }

}
