/*
 * Loads the children of a batch of parent rows with IN queries and sorts them by join key.
 * readChildRows first gathers the distinct non-null parent keys, then queries the child table in
 * chunks and groups each child under its key. Finally it calls each parent's setter, named set
 * plus the join name, with that parent's own list.
 */
package jaltenix.core.dataaccess.jdbc.internal;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the child rows of one or more parent rows in one query per 500 parents and hands each
 * parent its list through set&lt;JoinName&gt;(List).
 */
public class ReadJoinedDBRows<P extends FlexDBRow<P, ?>, C extends FlexDBRow<C, ?>>
{
    /**
     * Keys per IN list: 1203 distinct keys become three queries of 500, 500 and 203 keys.
     */
    private static final int CHUNK = 500;

    private final FlexTransaction mTransaction;
    private final List<P> mParents;
    private final FlexRowJoinDef<P, C> mJoinDef;

    public ReadJoinedDBRows(FlexTransaction pTransaction, List<P> pParents, FlexRowJoinDef<P, C> pJoinDef)
    {
        mTransaction = pTransaction;
        mParents = pParents;
        mJoinDef = pJoinDef;
    }

    public ReadJoinedDBRows(FlexTransaction pTransaction, P pParent, FlexRowJoinDef<P, C> pJoinDef)
    {
        this(pTransaction, List.of(pParent), pJoinDef);
    }

    public void readChildRows() throws SQLException
    {
        Map<Serializable, List<C>> childrenByKey = new HashMap<>();
        List<Serializable> keys = new ArrayList<>();
        for (P parent : mParents)
        {
            Serializable key = parent.getAttributeValue(mJoinDef.getParentIndex());
            // A parent with a null key or an already seen key adds nothing, so each IN list holds
            // a key once.
            if (key != null && !childrenByKey.containsKey(key))
            {
                childrenByKey.put(key, new ArrayList<>());
                keys.add(key);
            }
        }
        for (int from = 0; from < keys.size(); from += CHUNK)
        {
            FlexDBQueryCriteria criteria = mJoinDef.getChildDef().createQueryCriteria();
            criteria.andIN(mJoinDef.getChildIndex(), keys.subList(from, Math.min(keys.size(), from + CHUNK)));
            for (C child : mJoinDef.getChildDef().selectAll(mTransaction, criteria))
            {
                // Grouping relies on the child's join value equalling the parent key under equals,
                // so both attributes must read as the same Java type.
                childrenByKey.get(child.getAttributeValue(mJoinDef.getChildIndex())).add(child);
            }
        }
        for (P parent : mParents)
        {
            Serializable key = parent.getAttributeValue(mJoinDef.getParentIndex());
            // Each parent gets a fresh list, so parents sharing a key never share one list, and a
            // null key yields an empty list.
            setChildRows(parent, mJoinDef.getName(), key == null ? new ArrayList<>() : new ArrayList<>(childrenByKey.get(key)));
        }
    }

    /**
     * Calls pParent.set&lt;pJoinName&gt;(pRows).
     */
    static void setChildRows(Object pParent, String pJoinName, List<?> pRows)
    {
        try
        {
            // The setter must be public and take exactly java.util.List; any reflection failure is
            // rethrown as FlexFrameworkException.
            Method setter = pParent.getClass().getMethod("set" + pJoinName, List.class);
            setter.invoke(pParent, pRows);
        }
        catch (ReflectiveOperationException e)
        {
            throw new FlexFrameworkException(e);
        }
    }
}
