package jaltenix.css.model.security;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Static checks that throw FlexSecurityViolationException when the security manager denies an
 * action, and return normally when it is permitted.
 */
public class CSSAccessChecker extends FlexAccessChecker {

    /**
     * Checks report access for given type and object Id. (e.g. Plans, Executions, Environments)
     */
    public static void checkReportAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        // pObjectType must not be null. Its code is passed to the permission lookup, and its name
        // plus the object id fill the CSSML-98600 message.
        if (!FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), CSSSecurityConstants.REPORT_ACTION_TYPE.getCode(), pObjectId)) {
            throw new FlexSecurityViolationException("CSSML-98600", new Object[]{pObjectType.getName(), pObjectId});
        }
    }

    /**
     * Checks migrate access for given type and object Id. (e.g. Plans, Executions, Environments)
     */
    public static void checkMigrateAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        if (!FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), CSSSecurityConstants.MIGRATE_ACTION_TYPE.getCode(), pObjectId)) {
            throw new FlexSecurityViolationException("CSSML-98601", new Object[]{pObjectType.getName(), pObjectId});
        }
    }

    /**
     * Checks read access for the current user and given module.
     * When a module name is given, it is used in the error message.
     */
    public static void checkModuleReadAccess(Long pModuleId, String pModuleName) {
        // With no module name, the inherited read check is used. Otherwise the same permission is
        // tested here, so CSSML-98602 can report the module name instead of the id.
        if (FlexCommonUtils.isEmpty(pModuleName)) {
            checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE, pModuleId);
        } else {
            if (!FlexSecurityManagerFactory.getInstance().isActionPermitted(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE.getCode(), READ_ACTION_TYPE.getCode(), pModuleId)) {
                throw new FlexSecurityViolationException("CSSML-98602", new Object[]{pModuleName});
            }
        }
    }
}
