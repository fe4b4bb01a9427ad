package jaltenix.core.dataaccess.graphql.reflectionschema.filter;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The related tables a paged query's where may reach, by key: a where field "key.attribute" matches
 * rows that have a joined row (local column = joined column) whose attribute matches.
 */
public class FilterJoinConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Map<String, FilterJoinConfigEntry> getJoinConfig()
    {
        return Map.of();
    }

    /**
     * One joined table: the local column, the joined table's column and its definition, plus an
     * optional filter always applied to the joined rows and the joined table's own join configuration.
     */
    public static class FilterJoinConfigEntry implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String mLocalColumn;
        private final String mJoinColumn;
        private final transient FlexJDBCDef mTableDef;
        private transient Consumer<FlexDBQueryCriteria> mStaticFilter;
        private FilterJoinConfig mChildConfig;

        public FilterJoinConfigEntry(String pLocalColumn, String pJoinColumn, FlexJDBCDef pTableDef)
        {
            mLocalColumn = pLocalColumn;
            mJoinColumn = pJoinColumn;
            mTableDef = pTableDef;
        }

        public FilterJoinConfigEntry withStaticFilter(Consumer<FlexDBQueryCriteria> pStaticFilter)
        {
            mStaticFilter = pStaticFilter;
            return this;
        }

        public FilterJoinConfigEntry withChildConfig(FilterJoinConfig pChildConfig)
        {
            mChildConfig = pChildConfig;
            return this;
        }

        public String getLocalColumn()
        {
            return mLocalColumn;
        }

        public String getJoinColumn()
        {
            return mJoinColumn;
        }

        public FlexJDBCDef getTableDef()
        {
            return mTableDef;
        }

        public Consumer<FlexDBQueryCriteria> getStaticFilter()
        {
            return mStaticFilter;
        }

        public FilterJoinConfig getChildConfig()
        {
            return mChildConfig;
        }
    }
}
