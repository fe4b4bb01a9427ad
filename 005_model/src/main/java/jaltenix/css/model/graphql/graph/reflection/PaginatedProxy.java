/*
 * Holds one page of proxied GraphQL results: a list of row maps plus a total count. The
 * constructor stores the given list reference as is, after an unchecked cast to a list of maps.
 */
package jaltenix.css.model.graphql.graph.reflection;

import java.util.List;
import java.util.Map;

public class PaginatedProxy {

    private Integer mTotalCount;
    private List<Map<String, Object>> mItems;

    PaginatedProxy() {}

    @SuppressWarnings("unchecked")
    PaginatedProxy(List<?> pItems, Integer pTotalCount) {
        mTotalCount = pTotalCount;
        mItems = (List<Map<String, Object>>) pItems;
    }

    public Integer getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(Integer pTotalCount) {
        mTotalCount = pTotalCount;
    }

    public List<Map<String, Object>> getItems() {
        return mItems;
    }

    public void setItems(List<Map<String, Object>> pItems) {
        mItems = pItems;
    }
}
