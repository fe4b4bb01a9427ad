/*
 * Keeps the per-object rows of FF.FLX_PERMISSION in line with the security policy for an object
 * type and id, always under the CSS application owner. recalculateOnObjectPermissionChange builds
 * the wanted group set for each overridable action and widens it along the implied-action pairs.
 * It then compares the result with what getObjectLevelPermissionsForObjectType reads back and, if
 * anything differs, replaces all of the object's rows with a delete followed by a batch insert.
 * All statements run on the connection of the transaction given to the constructor, so the delete
 * and the insert are part of the caller's unit of work.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.security.ActionSecurityPolicy;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.security.CSSSecurityPolicy;
import jaltenix.css.model.security.ObjectSecurityPolicy;
import jaltenix.ff.common.core.logging.FlexLogger;

import org.apache.commons.lang3.tuple.Pair;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The object-level permissions of single objects (rows of FF.FLX_PERMISSION with an OBJECT_ID).
 * An object whose security is not overridden gets, for each overridable action, the groups that
 * hold the action globally (the rows without OBJECT_ID); an overridden one gets the groups its
 * configuration names. An action that implies another (UPDATE implies READ, ...) passes its groups
 * on to it.
 */
public class ObjectLevelPermissionDBAccess extends FlexDBAccess
{
    private static final String CLZ_NAM = ObjectLevelPermissionDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Every select, delete and insert here filters on or writes this owner, so rows of other
     * owners are never read, compared or removed.
     */
    private static final String APPLICATION_OWNER = ApplicationOwnerEnum.CSS.name();

    public ObjectLevelPermissionDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * Creation takes the same path as a change: a new object has no rows, so the recalculation
     * inserts every non-empty group set it computes. Its changed flag is dropped here.
     */
    public void calculateOnObjectCreation(CSSSecurityObjectType pObjectType, Long pObjectId,
                                          List<PermissionActionDataObject> pPermissions, boolean pSecurityOverridden)
        throws SQLException
    {
        recalculateOnObjectPermissionChange(pObjectType, pObjectId, pPermissions, pSecurityOverridden);
    }

    /**
     * Rewrites the object's permission rows; true when they changed.
     */
    public boolean recalculateOnObjectPermissionChange(CSSSecurityObjectType pObjectType, Long pObjectId,
                                                       List<PermissionActionDataObject> pPermissions,
                                                       boolean pSecurityOverridden)
        throws SQLException
    {
        final String methodName = "recalculateOnObjectPermissionChange";
        LOG.logFinerEntering(methodName, pObjectType, pObjectId, pPermissions, pSecurityOverridden);

        // Maps an action name to its sorted group ids. LinkedHashMap keeps the policy's action
        // order, so the inserts follow that order.
        Map<String, Set<Long>> wanted = new LinkedHashMap<>();
        // An object type with no policy entry leaves wanted empty. Any existing rows then fail the
        // count check below and are deleted with nothing reinserted.
        ObjectSecurityPolicy policy = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(pObjectType.name());
        if (policy != null)
        {
            for (ActionSecurityPolicy action : policy.getActions())
            {
                // A non-overridable action is left out of wanted. Its rows are therefore never
                // compared and are dropped whenever a rewrite happens.
                if (!action.isOverridable())
                {
                    continue;
                }
                // A TreeSet sorts and removes duplicates, so the comparison below depends neither
                // on order nor on repeated ids.
                Set<Long> groups = new TreeSet<>();
                if (pSecurityOverridden)
                {
                    // When overridden, the groups are the union of the group ids from every config
                    // entry with this action type. Null entries and null group lists are skipped.
                    for (PermissionActionDataObject config : pPermissions)
                    {
                        if (config != null && action.getActionType().equals(config.getActionType()) && config.getGroupIds() != null)
                        {
                            groups.addAll(config.getGroupIds());
                        }
                    }
                }
                else
                {
                    // When not overridden, pPermissions is ignored for this action and the global
                    // holders of the action are used.
                    groups.addAll(getGlobalGroupIds(pObjectType, action.getActionType()));
                }
                wanted.put(action.getActionType(), groups);
            }
        }
        // Pairs are applied once each, in list order, and a pair is skipped when either action has
        // no entry in wanted. Implication therefore chains only as far as the order allows. With
        // (A,B) then (B,C), C also gets A's groups, but with (B,C) listed first it does not.
        List<Pair<CSSSecurityActionType, CSSSecurityActionType>> implied = CSSSecurityPolicy.AUTO_PERMISSIONS.get(pObjectType);
        if (implied != null)
        {
            for (Pair<CSSSecurityActionType, CSSSecurityActionType> pair : implied)
            {
                Set<Long> from = wanted.get(pair.getLeft().name());
                Set<Long> to = wanted.get(pair.getRight().name());
                if (from != null && to != null)
                {
                    to.addAll(from);
                }
            }
        }

        Map<String, PermissionActionDataObject> existing = getObjectLevelPermissionsForObjectType(pObjectType, pObjectId);
        boolean changed = false;
        for (Map.Entry<String, Set<Long>> entry : wanted.entrySet())
        {
            PermissionActionDataObject current = existing.get(entry.getKey());
            // Each wanted action is compared as a sorted set with its current rows. An action with
            // no rows counts as empty, so an empty wanted set matches it.
            Set<Long> currentGroups = current == null ? Set.of() : new TreeSet<>(current.getGroupIds());
            if (!currentGroups.equals(entry.getValue()))
            {
                changed = true;
            }
        }
        // The count check catches rows for actions that are not in wanted or that should now be
        // empty. For example, existing READ={1} and DELETE={5} against wanted READ={1}, UPDATE={}
        // leaves changed false, but 2 existing actions against 1 non-empty wanted set forces the
        // rewrite.
        if (changed || existing.size() != wanted.values().stream().filter(g -> !g.isEmpty()).count())
        {
            // The rows are replaced rather than diffed: every row of the object is deleted, then
            // all wanted action-group pairs are inserted in one batch.
            deletePermissions(pObjectType, pObjectId);
            try (PreparedStatement ps = getTransaction().getConnection().prepareStatement(
                "INSERT INTO FF.FLX_PERMISSION (APPLICATION_OWNER, OBJECT_TYPE, ACTION_TYPE, OBJECT_ID, GROUP_ID) VALUES (?, ?, ?, ?, ?)"))
            {
                for (Map.Entry<String, Set<Long>> entry : wanted.entrySet())
                {
                    for (Long groupId : entry.getValue())
                    {
                        ps.setString(1, APPLICATION_OWNER);
                        ps.setString(2, pObjectType.name());
                        ps.setString(3, entry.getKey());
                        ps.setLong(4, pObjectId);
                        ps.setLong(5, groupId);
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
            // Also set when the rewrite only removed stale rows, so the caller still learns that
            // the stored rows changed.
            changed = true;
        }
        LOG.logFinerExiting(methodName, changed);
        return changed;
    }

    /**
     * The object's permissions by action name.
     */
    public Map<String, PermissionActionDataObject> getObjectLevelPermissionsForObjectType(CSSSecurityObjectType pObjectType, Long pObjectId)
        throws SQLException
    {
        // ORDER BY puts the map's actions in name order and keeps each group list sorted.
        Map<String, PermissionActionDataObject> result = new LinkedHashMap<>();
        try (PreparedStatement ps = getTransaction().getConnection().prepareStatement(
            "SELECT ACTION_TYPE, GROUP_ID FROM FF.FLX_PERMISSION WHERE APPLICATION_OWNER = ? AND OBJECT_TYPE = ? AND OBJECT_ID = ?"
                + " ORDER BY ACTION_TYPE, GROUP_ID"))
        {
            ps.setString(1, APPLICATION_OWNER);
            ps.setString(2, pObjectType.name());
            ps.setLong(3, pObjectId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    // One data object per action, created on the first row of that action with a
                    // mutable empty list that later rows append to.
                    PermissionActionDataObject permission = result.computeIfAbsent(rs.getString(1), a -> {
                        PermissionActionDataObject p = new PermissionActionDataObject();
                        p.setActionType(a);
                        p.setGroupIds(new ArrayList<>());
                        return p;
                    });
                    // JDBC getLong returns 0 for a NULL GROUP_ID, so such a row would appear as
                    // group 0.
                    permission.getGroupIds().add(rs.getLong(2));
                }
            }
        }
        return result;
    }

    /**
     * Removes every row of the object for all actions, overridable or not. The rewrite above and
     * plan deletion both call it.
     */
    public void deletePermissions(CSSSecurityObjectType pObjectType, Long pObjectId) throws SQLException
    {
        try (PreparedStatement ps = getTransaction().getConnection().prepareStatement(
            "DELETE FROM FF.FLX_PERMISSION WHERE APPLICATION_OWNER = ? AND OBJECT_TYPE = ? AND OBJECT_ID = ?"))
        {
            ps.setString(1, APPLICATION_OWNER);
            ps.setString(2, pObjectType.name());
            ps.setLong(3, pObjectId);
            ps.executeUpdate();
        }
    }

    /**
     * DISTINCT and the NOT NULL filter keep repeated and group-less global rows out of the list.
     */
    private List<Long> getGlobalGroupIds(CSSSecurityObjectType pObjectType, String pActionType) throws SQLException
    {
        List<Long> groups = new ArrayList<>();
        try (PreparedStatement ps = getTransaction().getConnection().prepareStatement(
            "SELECT DISTINCT GROUP_ID FROM FF.FLX_PERMISSION WHERE APPLICATION_OWNER = ? AND OBJECT_TYPE = ? AND ACTION_TYPE = ?"
                + " AND OBJECT_ID IS NULL AND GROUP_ID IS NOT NULL"))
        {
            ps.setString(1, APPLICATION_OWNER);
            ps.setString(2, pObjectType.name());
            ps.setString(3, pActionType);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    groups.add(rs.getLong(1));
                }
            }
        }
        return groups;
    }
}
