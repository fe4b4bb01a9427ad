package jaltenix.ff.common.core.enums;

/**
 * Data type of a property or field. Date and TimeStamp text is epoch milliseconds.
 */
public enum DataTypeEnum {
    String,
    Boolean,
    Integer,
    Long,
    Date,
    TimeStamp;

    /** Converts text to a value of this type; null or blank text gives null. */
    public java.io.Serializable fromString(java.lang.String pValue) {
        if (pValue == null || pValue.isBlank()) {
            return null;
        }
        switch (this) {
            case Boolean:
                return java.lang.Boolean.valueOf(pValue.trim());
            case Integer:
                return java.lang.Integer.valueOf(pValue.trim());
            case Long:
                return java.lang.Long.valueOf(pValue.trim());
            case Date:
                return new java.util.Date(java.lang.Long.parseLong(pValue.trim()));
            case TimeStamp:
                return new java.sql.Timestamp(java.lang.Long.parseLong(pValue.trim()));
            default:
                return pValue;
        }
    }
}
