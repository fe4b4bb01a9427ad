package jaltenix.core.dataaccess.jdbc.framework;

/**
 * A parent-to-children join: the parent attribute whose value the children's attribute holds. The
 * name is the parent row's child list property: ReadJoinedDBRows fills it through set&lt;Name&gt;.
 */
public class FlexRowJoinDef<P extends FlexDBRow<P, ?>, C extends FlexDBRow<C, ?>>
{
    private final String mName;
    private int mParentIndex;
    private FlexDBTable<C> mChildDef;
    private int mChildIndex;

    public FlexRowJoinDef(String pName)
    {
        mName = pName;
    }

    public FlexRowJoinDef<P, C> parent(FlexDBTable<P> pParentDef, int pParentIndex)
    {
        mParentIndex = pParentIndex;
        return this;
    }

    public FlexRowJoinDef<P, C> child(FlexDBTable<C> pChildDef, int pChildIndex)
    {
        mChildDef = pChildDef;
        mChildIndex = pChildIndex;
        return this;
    }

    public String getName()
    {
        return mName;
    }

    public int getParentIndex()
    {
        return mParentIndex;
    }

    public FlexDBTable<C> getChildDef()
    {
        return mChildDef;
    }

    public int getChildIndex()
    {
        return mChildIndex;
    }
}
