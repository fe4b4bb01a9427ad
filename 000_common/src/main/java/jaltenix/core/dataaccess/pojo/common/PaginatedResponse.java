package jaltenix.core.dataaccess.pojo.common;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of items with the page asked for and the total number of items.
 */
public class PaginatedResponse<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<T> mItems;
    private int mPage;
    private int mPageSize;
    private long mTotalCount;

    public PaginatedResponse(List<T> pItems, FlexPageInput pPageInput, long pTotalCount)
    {
        mItems = pItems;
        mPage = pPageInput.getPage();
        mPageSize = pPageInput.getPageSize();
        mTotalCount = pTotalCount;
    }

    /**
     * Copies the paging data and items of pOther; callers that convert the items replace them with
     * setItems.
     */
    @SuppressWarnings("unchecked")
    public PaginatedResponse(PaginatedResponse<?> pOther)
    {
        mItems = new ArrayList<>((List<T>) pOther.getItems());
        mPage = pOther.getPage();
        mPageSize = pOther.getPageSize();
        mTotalCount = pOther.getTotalCount();
    }

    public List<T> getItems()
    {
        return mItems;
    }

    public void setItems(List<T> pItems)
    {
        mItems = pItems;
    }

    public int getPage()
    {
        return mPage;
    }

    public int getPageSize()
    {
        return mPageSize;
    }

    public long getTotalCount()
    {
        return mTotalCount;
    }

    @Override
    public String toString()
    {
        return "PaginatedResponse[page=" + mPage + ", size=" + mPageSize + ", total=" + mTotalCount + ", items=" + mItems + "]";
    }
}
