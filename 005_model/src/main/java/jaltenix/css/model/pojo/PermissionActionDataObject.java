/*
 * Stores an action type as a string together with the ids of the groups that hold it.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

/**
 * The groups that hold one action (READ, UPDATE, ...) on one object.
 */
public class PermissionActionDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A plain string, so any text is accepted; it is not checked against a fixed set of actions.
     */
    private String mActionType;
    /**
     * A List, so duplicate ids and their order are kept as given.
     */
    private List<Long> mGroupIds;

    public String getActionType()
    {
        return mActionType;
    }

    public void setActionType(String pActionType)
    {
        mActionType = pActionType;
    }

    public List<Long> getGroupIds()
    {
        return mGroupIds;
    }

    public void setGroupIds(List<Long> pGroupIds)
    {
        mGroupIds = pGroupIds;
    }
}
