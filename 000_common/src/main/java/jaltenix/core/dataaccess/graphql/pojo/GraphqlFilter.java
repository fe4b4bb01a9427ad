package jaltenix.core.dataaccess.graphql.pojo;

import java.io.Serializable;

/**
 * A free-text filter of a paged query: the attribute contains the value, ignoring case.
 */
public class GraphqlFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mField;
    private String mValue;

    public String getField()
    {
        return mField;
    }

    public void setField(String pField)
    {
        mField = pField;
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
