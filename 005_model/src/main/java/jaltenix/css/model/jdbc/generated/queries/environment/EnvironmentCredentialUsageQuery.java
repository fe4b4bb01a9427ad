/*
 * Defines a generated query whose rows hold three numeric ids: environment, credential and
 * credential store. The enum fixes the order of these attributes. Both the SQL column positions
 * and the result row's value slots are derived from that order. initStructure registers the
 * selected columns in the same order.
 */
package jaltenix.css.model.jdbc.generated.queries.environment;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class EnvironmentCredentialUsageQuery extends CSSDBGeneratedQuery<EnvironmentCredentialUsageQueryResultRow> {

    public static enum AttributesEnum {
        EnvironmentId, CredentialId, CredentialStoreId;

        /**
         * JDBC column positions start at 1, so EnvironmentId is 1, CredentialId is 2 and
         * CredentialStoreId is 3.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Gives the zero-based slot in the result row's value array, always one less than
         * columnIndex: EnvironmentId 0, CredentialId 1, CredentialStoreId 2.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = EnvironmentCredentialUsageQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Each column takes its position and attribute name from the enum, so reordering the enum
     * constants also reorders these columns.
     */
    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.EnvironmentId.columnIndex(), "ENVIRONMENT_ID", Types.NUMERIC, AttributesEnum.EnvironmentId.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.CredentialId.columnIndex(), "CREDENTIAL_ID", Types.NUMERIC, AttributesEnum.CredentialId.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.CredentialStoreId.columnIndex(), "CREDENTIAL_STORE_ID", Types.NUMERIC, AttributesEnum.CredentialStoreId.name()));
    }

    @Override
    public EnvironmentCredentialUsageQueryResultRow createRowInstance() {
        return new EnvironmentCredentialUsageQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
