/*
 * Gives each securable object type an enum constant wrapping the matching FlexSecurityObjectType
 * from CSSSecurityConstants. Code can then switch over types and still reach the framework object.
 */
package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Object types permissions are kept for; the name is FF.FLX_PERMISSION.OBJECT_TYPE.
 */
public enum CSSSecurityObjectType
{
    /**
     * Each constant's name equals the code given to its FlexSecurityObjectType, so name() and that
     * code agree. A new type needs both a constant in CSSSecurityConstants and an entry here.
     */
    CREDENTIAL(CSSSecurityConstants.SECURITY_OBJECT_TYPE_CREDENTIAL),
    ENVIRONMENT(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT),
    GROUP(CSSSecurityConstants.SECURITY_OBJECT_TYPE_GROUP),
    MODULE(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE),
    PLAN(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN),
    PLUGIN(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLUGIN),
    PROCESS_DEFINITION(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION),
    REALM(CSSSecurityConstants.SECURITY_OBJECT_TYPE_REALM),
    USER(CSSSecurityConstants.SECURITY_OBJECT_TYPE_USER);

    private final FlexSecurityObjectType mFlexSecurityObjectType;

    CSSSecurityObjectType(FlexSecurityObjectType pFlexSecurityObjectType)
    {
        mFlexSecurityObjectType = pFlexSecurityObjectType;
    }

    public FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return mFlexSecurityObjectType;
    }
}
