package jaltenix.css.oracle.ebs.applicationSpecific;

/**
 * The application-specific config types the EBS plug-in resolves, named as in the metadata.
 */
public enum OracleEBSSpecificType {
    KFF,
    KFF_CONCATENATED,
    DFF
}
