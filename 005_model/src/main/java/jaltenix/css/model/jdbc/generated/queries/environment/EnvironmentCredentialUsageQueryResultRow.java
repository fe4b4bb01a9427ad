/*
 * Holds one row of the environment credential usage query as an array of values. The array is
 * indexed by the query's attribute enum. The constants copy each attribute's slot and name from
 * that enum, and the getters cast the stored value to Long.
 */
package jaltenix.css.model.jdbc.generated.queries.environment;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class EnvironmentCredentialUsageQueryResultRow extends FlexDBQueryResultRow {

    /**
     * Resolves to slot 0, the same value as the enum's attributeIndex, so the row and the query
     * stay aligned without duplicated numbers.
     */
    public static final int ENVIRONMENTID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.EnvironmentId.attributeIndex();
    public static final String ENVIRONMENTID_NAME = EnvironmentCredentialUsageQuery.AttributesEnum.EnvironmentId.name();
    public static final int CREDENTIALID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialId.attributeIndex();
    public static final String CREDENTIALID_NAME = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialId.name();
    public static final int CREDENTIALSTOREID_INDEX = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialStoreId.attributeIndex();
    public static final String CREDENTIALSTOREID_NAME = EnvironmentCredentialUsageQuery.AttributesEnum.CredentialStoreId.name();

    public EnvironmentCredentialUsageQueryResultRow() {
        super();
        // The array is sized from the enum, giving three slots, so every attributeIndex from 0 to
        // 2 fits. Adding an enum constant enlarges it with no change here.
        mValues = new Serializable[EnvironmentCredentialUsageQuery.AttributesEnum.values().length];
    }
    public  Long getCredentialId(){
        // The cast to Long matches the long column the query declares for CREDENTIAL_ID.
        return (Long) this.getAttributeValue(CREDENTIALID_INDEX);
    }
    public  Long getCredentialStoreId(){
        return (Long) this.getAttributeValue(CREDENTIALSTOREID_INDEX);
    }

}
