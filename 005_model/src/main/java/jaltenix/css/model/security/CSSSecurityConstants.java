/*
 * Defines one shared FlexSecurityObjectType per securable object type and FlexSecurityActionType
 * instances for the REPORT and MIGRATE actions. CSSSecurityObjectType wraps each object type
 * constant in an enum entry of the same name.
 */
package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexSecurityActionType;
import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * The security object types and the CSS-only actions of the server.
 */
public final class CSSSecurityConstants
{
    /**
     * Each object type is built from a code, a display name and a plural label. The code matches
     * the CSSSecurityObjectType constant that refers to it, for example CREDENTIAL.
     */
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_CREDENTIAL = new FlexSecurityObjectType("CREDENTIAL", "Credential", "Credentials");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_ENVIRONMENT = new FlexSecurityObjectType("ENVIRONMENT", "Environment", "Environments");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_GROUP = new FlexSecurityObjectType("GROUP", "Group", "Groups");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_MODULE = new FlexSecurityObjectType("MODULE", "Module", "Plug-in modules");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PLAN = new FlexSecurityObjectType("PLAN", "Plan", "Plans");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PLUGIN = new FlexSecurityObjectType("PLUGIN", "Plugin", "Plug-ins");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PROCESS_DEFINITION = new FlexSecurityObjectType("PROCESS_DEFINITION", "Process Definition", "Process definitions");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_REALM = new FlexSecurityObjectType("REALM", "Realm", "Realms");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_USER = new FlexSecurityObjectType("USER", "User", "Users");

    /**
     * The action code comes from the CSSSecurityActionType enum name and the display name from its
     * getDisplayName. Renaming a constant there therefore changes the code here; REPORT, for
     * example, gives code REPORT with display name Report.
     */
    public static final FlexSecurityActionType REPORT_ACTION_TYPE = new FlexSecurityActionType(CSSSecurityActionType.REPORT.name(), CSSSecurityActionType.REPORT.getDisplayName());
    public static final FlexSecurityActionType MIGRATE_ACTION_TYPE = new FlexSecurityActionType(CSSSecurityActionType.MIGRATE.name(), CSSSecurityActionType.MIGRATE.getDisplayName());

    private CSSSecurityConstants()
    {
    }
}
