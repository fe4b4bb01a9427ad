/*
 * Reads the environment property definitions for an application type from its plugin metadata. It
 * then fills in missing default values by running each definition's default value script through
 * EnvironmentPropertyAPI.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.api.EnvironmentPropertyAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public class PropertyDefinitionGraph {

	@GQLQuery(name = "environmentPropertyDefinitions", description = "Returns a list of environment property definitions for a specified application type.")
	public static List<CSSPropertyDefinition> getEnvironmentPropertyDefinitions(CSSApplicationTypeEnum applicationType) {
		List<CSSPropertyDefinition> result = PluginIntegrationFactory.getInstance(applicationType).getMetadata().getEnvironmentPropertyDefinitionSet().toPropertyDefinitionList();
		// An empty list skips the loop and is returned as it is.
		if (FlexCommonUtils.isNotEmpty(result)) {
			for (CSSPropertyDefinition propertyDefinition : result) {
				// Only definitions with an empty default and a non-empty script are changed. The
				// cast expects a String or null default, and a script result is stored even when
				// it is empty.
				if (FlexCommonUtils.isEmpty((String) propertyDefinition.getDefaultValue()) && FlexCommonUtils.isNotEmpty(propertyDefinition.getDefaultValueScript())) {
					propertyDefinition.setDefaultValue(new EnvironmentPropertyAPI().getPropertyDefaultValueFromScript(propertyDefinition));
				}
			}
		}
		return result;
	}

}
