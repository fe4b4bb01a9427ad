/*
 * Paging request that maps a page number and a page size to a row offset; the no-argument
 * constructor reads every row.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;

/**
 * Which page of a query to read: page numbers start at 0, and a page size below 1 reads all rows.
 */
public class FlexPageInput implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * -1 by default, so a fresh instance counts as an all-rows request.
     */
    private int mPageSize = -1;
    private int mPage = 0;

    public FlexPageInput()
    {
    }

    public FlexPageInput(int pPageSize, int pPage)
    {
        mPageSize = pPageSize;
        mPage = pPage;
    }

    public int getPageSize()
    {
        return mPageSize;
    }

    public void setPageSize(int pPageSize)
    {
        mPageSize = pPageSize;
    }

    public int getPage()
    {
        return mPage;
    }

    public void setPage(int pPage)
    {
        mPage = pPage;
    }

    public boolean isAll()
    {
        return mPageSize < 1;
    }

    public int getOffset()
    {
        // The offset is page times size, and negative pages count as page 0: page 2 of size 25
        // starts at row 50, page -1 of size 25 at row 0, and any all-rows request at 0.
        return isAll() ? 0 : Math.max(mPage, 0) * mPageSize;
    }

    @Override
    public String toString()
    {
        return "FlexPageInput[size=" + mPageSize + ", page=" + mPage + "]";
    }
}
