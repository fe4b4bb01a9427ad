/*
 * Holds one row of PluginModulesQuery's result in a six-slot Serializable array, with a typed
 * getter per column. The INDEX constants are the 0-based positions from the query's
 * AttributesEnum. The NAME constants are those constants' names, which are also the attribute
 * names given to the query's columns.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class PluginModulesQueryResultRow extends FlexDBQueryResultRow {

    public static final int PLUGINID_INDEX = PluginModulesQuery.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = PluginModulesQuery.AttributesEnum.PluginId.name();
    public static final int APPLICATIONTYPE_INDEX = PluginModulesQuery.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = PluginModulesQuery.AttributesEnum.ApplicationType.name();
    public static final int MODULEID_INDEX = PluginModulesQuery.AttributesEnum.ModuleId.attributeIndex();
    public static final String MODULEID_NAME = PluginModulesQuery.AttributesEnum.ModuleId.name();
    public static final int CODE_INDEX = PluginModulesQuery.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = PluginModulesQuery.AttributesEnum.Code.name();
    public static final int ISACTIVE_INDEX = PluginModulesQuery.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = PluginModulesQuery.AttributesEnum.IsActive.name();
    public static final int SECURITYOVERRIDDEN_INDEX = PluginModulesQuery.AttributesEnum.SecurityOverridden.attributeIndex();
    public static final String SECURITYOVERRIDDEN_NAME = PluginModulesQuery.AttributesEnum.SecurityOverridden.name();

    public PluginModulesQueryResultRow() {
        super();
        // Assigned after super() so this class's size takes effect; six enum constants give slots
        // 0 to 5, and SECURITYOVERRIDDEN_INDEX is 5.
        mValues = new Serializable[PluginModulesQuery.AttributesEnum.values().length];
    }

    public  Long getPluginId(){
        return (Long) this.getAttributeValue(PLUGINID_INDEX);
    }
    public  String getApplicationType(){
        return (String) this.getAttributeValue(APPLICATIONTYPE_INDEX);
    }
    public  Long getModuleId(){
        return (Long) this.getAttributeValue(MODULEID_INDEX);
    }
    public  String getCode(){
        return (String) this.getAttributeValue(CODE_INDEX);
    }
    /**
     * Returns the CHAR value as a String; no conversion to boolean happens here, so callers must
     * compare the text themselves.
     */
    public  String getIsActive(){
        return (String) this.getAttributeValue(ISACTIVE_INDEX);
    }
    /**
     * Cast to String like getIsActive, so a non-String value in slot 5 would throw
     * ClassCastException.
     */
    public  String getSecurityOverridden(){
        return (String) this.getAttributeValue(SECURITYOVERRIDDEN_INDEX);
    }

}
