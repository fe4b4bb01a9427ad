package jaltenix.css.oracle.ebs.environment;

/**
 * Session context required to initialize EBS API session.
 *
 * @param ebsUserName              EBS user name
 * @param responsibilityName       EBS responsibility name
 * @param coreModuleName           Core module name (e.g. HRMS, PAY)
 */
public record OracleApiSessionContext(String ebsUserName, String responsibilityName, String coreModuleName) {
}
