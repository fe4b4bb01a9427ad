package jaltenix.css.model.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityObjectType;

/**
 * Criteria of the server's tables and queries, with the object-level read security clauses: a
 * user may read an object when one of the user's groups holds a FF.FLX_PERMISSION row for it.
 */
public class CSSDBQueryCriteria extends FlexDBQueryCriteria
{
    private static final String APPLICATION_OWNER = ApplicationOwnerEnum.CSS.name();

    /**
     * Object ids the current user holds pActionType on, for object type pObjectType.
     */
    private static final String PERMITTED_OBJECT_IDS =
        "SELECT fp.OBJECT_ID FROM FF.FLX_PERMISSION fp WHERE fp.APPLICATION_OWNER = ?"
            + " AND fp.OBJECT_TYPE = ? AND fp.ACTION_TYPE = ? AND fp.OBJECT_ID IS NOT NULL"
            + " AND fp.GROUP_ID IN (SELECT fug.GROUP_ID FROM FF.FLX_USER_GROUP fug WHERE fug.USER_ID = ?)";

    public CSSDBQueryCriteria(FlexJDBCDef pDef)
    {
        super(pDef);
    }

    /**
     * The column of pAttributeIndex qualified by the table or query it belongs to, so that it
     * stays the outer column inside sub-queries.
     */
    private String getQualifiedColumnName(int pAttributeIndex)
    {
        String qualifier = getDef() instanceof FlexDBTable<?> table ? table.getTableName() : "Q";
        return qualifier + "." + getColumnName(pAttributeIndex);
    }

    private String getQualifiedColumnName(String pColumnName)
    {
        return getQualifiedColumnName(getDef().getAttributeIndex(toAttributeName(pColumnName)));
    }

    private static String toAttributeName(String pColumnName)
    {
        StringBuilder sb = new StringBuilder();
        for (String word : pColumnName.toLowerCase().split("_"))
        {
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * ORs "the object in attribute pAttributeIndex is one the current user may pActionType".
     */
    public FlexDBQueryCriteria orHasPermission(String pActionType, String pObjectType, int pAttributeIndex)
    {
        return orWhereClause(getQualifiedColumnName(pAttributeIndex) + " IN (" + PERMITTED_OBJECT_IDS + ")",
                             APPLICATION_OWNER, pObjectType, pActionType, FlexDBAccess.getCurrentUserId());
    }

    /**
     * ANDs "the row's plan (PLAN_ID) is owned by, or readable for, the current user", for tables and
     * queries that hang below a plan.
     */
    public FlexDBQueryCriteria addPlanReadSecurityClauseForPlanChildTable()
    {
        String planId = getQualifiedColumnName("PLAN_ID");
        Long userId = FlexDBAccess.getCurrentUserId();
        return andWhereClause("(" + planId + " IN (SELECT p.PLAN_ID FROM css.PLAN p WHERE p.OWNER_ID = ?)"
                                  + " OR " + planId + " IN (" + PERMITTED_OBJECT_IDS + "))",
                              userId, APPLICATION_OWNER, CSSSecurityObjectType.PLAN.name(), CSSSecurityActionType.READ.name(), userId);
    }

    /**
     * ANDs "the request was made by the current user, or the user may read every object the
     * request's security rows name".
     */
    public FlexDBQueryCriteria addRequestReadSecurityClause()
    {
        Long userId = FlexDBAccess.getCurrentUserId();
        return andWhereClause("(" + getQualifiedColumnName("REQUESTED_BY_USER_ID") + " = ?"
                                  + " OR NOT EXISTS (SELECT 1 FROM css.REQUEST_SECURITY rs WHERE rs.REQUEST_ID = "
                                  + getQualifiedColumnName("REQUEST_ID")
                                  + " AND NOT EXISTS (SELECT 1 FROM FF.FLX_PERMISSION fp WHERE fp.APPLICATION_OWNER = ?"
                                  + " AND fp.OBJECT_TYPE = rs.OBJECT_TYPE AND fp.ACTION_TYPE = ?"
                                  + " AND fp.OBJECT_ID = rs.OBJECT_ID"
                                  + " AND fp.GROUP_ID IN (SELECT fug.GROUP_ID FROM FF.FLX_USER_GROUP fug WHERE fug.USER_ID = ?))))",
                              userId, APPLICATION_OWNER, CSSSecurityActionType.READ.name(), userId);
    }
}
