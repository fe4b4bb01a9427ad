package jaltenix.core.dataaccess.graphql.pojo;

import java.io.Serializable;

/**
 * One sort attribute of a paged query; direction DESC sorts descending, anything else ascending.
 */
public class GraphqlSort implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mField;
    private String mDirection;

    public String getField()
    {
        return mField;
    }

    public void setField(String pField)
    {
        mField = pField;
    }

    public String getDirection()
    {
        return mDirection;
    }

    public void setDirection(String pDirection)
    {
        mDirection = pDirection;
    }
}
