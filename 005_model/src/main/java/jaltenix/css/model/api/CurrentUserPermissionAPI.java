/*
 * Builds, inside one transaction, a map from application type to the codes of active modules that
 * the current user may read. The modules query is limited to rows with ISACTIVE "Y". Each row is
 * then checked on its own against the module security object type, with the READ action and the
 * row's module id, and the permitted codes are grouped by application type.
 */
package jaltenix.css.model.api;

import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQuery;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQueryResultRow;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the current user may use.
 */
public class CurrentUserPermissionAPI extends AbstractCSSAPI
{
    /**
     * The codes of the active modules the current user may read, by application type.
     */
    public Map<String, List<String>> getPermittedModuleCodes()
    {
        return useTransaction("getPermittedModuleCodes", t -> {
            Map<String, List<String>> result = new LinkedHashMap<>();
            PluginModulesQuery query = new PluginModulesQuery();
            query.createQueryCriteria().andEqual(PluginModulesQueryResultRow.ISACTIVE_INDEX, "Y");
            for (PluginModulesQueryResultRow row : query.selectAll(t, -1))
            {
                if (FlexSecurityManagerFactory.getInstance().isActionPermitted(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE.getCode(),
                                                                               CSSSecurityActionType.READ.name(), row.getModuleId()))
                {
                    // The LinkedHashMap keeps application types in the order the query first
                    // returns them, and a type with no permitted module gets no key at all rather
                    // than an empty list. For example, permitted rows (A, M1), (B, M2), (A, M3)
                    // give {A=[M1, M3], B=[M2]}.
                    result.computeIfAbsent(row.getApplicationType(), k -> new ArrayList<>()).add(row.getCode());
                }
            }
            return result;
        });
    }
}
