package jaltenix.core.dataaccess.graphql.pojo;

import jaltenix.core.dataaccess.graphql.schema.enums.WhereTypeEnum;

import java.io.Serializable;

/**
 * One condition of a paged query: attribute ("key.attribute" for a joined table), comparison and value (a comma-separated list for in).
 */
public class GraphqlWhere implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mField;
    private WhereTypeEnum mType;
    private String mValue;

    public String getField()
    {
        return mField;
    }

    public void setField(String pField)
    {
        mField = pField;
    }

    public WhereTypeEnum getType()
    {
        return mType;
    }

    public void setType(WhereTypeEnum pType)
    {
        mType = pType;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String pValue)
    {
        mValue = pValue;
    }
}
