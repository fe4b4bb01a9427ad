/*
 * Gives typed access to one css.PROCESS_DEFINITION_SCOPE row. Each accessor uses a fixed attribute
 * position, and reads are cast to Long, String, Integer or Timestamp. The positions follow
 * ProcessDefinitionScopeTableDef, whose single instance both getTableDef and getDef return.
 * ProcessDefinitionId, Code, ScopeData and VersionNumber can be set; the scope id and the created
 * and updated values have getters only.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionScopeDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PROCESS_DEFINITION_SCOPE row.
 */
public abstract class ProcessDefinitionScopeGenDBRow extends FlexDBRow<ProcessDefinitionScopeDBRow, ProcessDefinitionScopeDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each index equals its column's position in ProcessDefinitionScopeTableDef, e.g.
     * SCOPEDATA_INDEX 3 pairs with SCOPE_DATA. Moving one without the other points accessors at
     * the wrong column, where a mismatched cast throws ClassCastException.
     */
    public static final int PROCESSDEFINITIONSCOPEID_INDEX = 0;
    public static final String PROCESSDEFINITIONSCOPEID_NAME = "ProcessDefinitionScopeId";
    public static final int PROCESSDEFINITIONID_INDEX = 1;
    public static final String PROCESSDEFINITIONID_NAME = "ProcessDefinitionId";
    public static final int CODE_INDEX = 2;
    public static final String CODE_NAME = "Code";
    public static final int SCOPEDATA_INDEX = 3;
    public static final String SCOPEDATA_NAME = "ScopeData";
    public static final int CREATEDON_INDEX = 4;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 5;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 6;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 7;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 8;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    public static ProcessDefinitionScopeTableDef getTableDef()
    {
        return ProcessDefinitionScopeTableDef.singleton();
    }

    @Override
    public ProcessDefinitionScopeTableDef getDef()
    {
        return ProcessDefinitionScopeTableDef.singleton();
    }

    public Long getProcessDefinitionScopeId()
    {
        return (Long) getAttributeValue(PROCESSDEFINITIONSCOPEID_INDEX);
    }

    /**
     * ProcessDefinitionId is a Long over the NUMERIC column PROCESS_DEFINITION_ID, the same column
     * name that ProcessDefinitionTableDef uses at its position 0.
     */
    public Long getProcessDefinitionId()
    {
        return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        setAttributeValue(PROCESSDEFINITIONID_INDEX, pProcessDefinitionId);
    }

    public String getCode()
    {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String pCode)
    {
        setAttributeValue(CODE_INDEX, pCode);
    }

    /**
     * ScopeData is held in a CLOB column and exchanged as a plain String. Unlike the plan step
     * row's JSON fields, nothing here parses or reformats it.
     */
    public String getScopeData()
    {
        return (String) getAttributeValue(SCOPEDATA_INDEX);
    }

    public void setScopeData(String pScopeData)
    {
        setAttributeValue(SCOPEDATA_INDEX, pScopeData);
    }

    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    /**
     * VersionNumber is read and written as it stands; no increment or comparison happens in this
     * class.
     */
    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
