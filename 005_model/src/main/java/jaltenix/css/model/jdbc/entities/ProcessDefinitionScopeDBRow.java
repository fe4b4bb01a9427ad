/*
 * Maps one scope row of a process definition to and from a ProcessDefinitionScopeDataObject. The
 * code column stores a RequestInputEnum constant by name, and the scope data string is copied
 * through unchanged. The parent process definition id is written only while the row is new.
 * Patches change only the code, data and version, and only when the object supplies them.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionScopeGenDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionScopeDataObject;

/**
 * One input (code and JSON data) of a process definition.
 */
public class ProcessDefinitionScopeDBRow extends ProcessDefinitionScopeGenDBRow
{
    private static final long serialVersionUID = 1L;

    public ProcessDefinitionScopeDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    public ProcessDefinitionScopeDataObject toDataObject()
    {
        ProcessDefinitionScopeDataObject dobj = new ProcessDefinitionScopeDataObject();
        dobj.setProcessDefinitionScopeId(getProcessDefinitionScopeId());
        dobj.setProcessDefinitionId(getProcessDefinitionId());
        // A stored code that is not a RequestInputEnum name makes valueOf throw
        // IllegalArgumentException; a null code stays null.
        dobj.setCode(getCode() == null ? null : RequestInputEnum.valueOf(getCode()));
        dobj.setScopeData(getScopeData());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(ProcessDefinitionScopeDataObject pDataObject)
    {
        // Binds the scope to its definition only before insert; later the object's definition id
        // is ignored.
        if (isNew())
        {
            setProcessDefinitionId(pDataObject.getProcessDefinitionId());
        }
        // Full replace: a null code in the object clears the column.
        setCode(pDataObject.getCode() == null ? null : pDataObject.getCode().name());
        setScopeData(pDataObject.getScopeData());
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(ProcessDefinitionScopeDataObject pDataObject)
    {
        if (pDataObject.getCode() != null)
        {
            setCode(pDataObject.getCode().name());
        }
        if (pDataObject.getScopeData() != null)
        {
            setScopeData(pDataObject.getScopeData());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
