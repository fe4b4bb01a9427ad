/*
 * Holds one result row of ActivePluginDetailsQuery in a Serializable array and offers a typed
 * getter per column. The INDEX and NAME constants are read from the query's AttributesEnum at
 * class initialisation. They therefore follow the enum's order and spelling rather than being
 * fixed numbers here.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class ActivePluginDetailsQueryResultRow extends FlexDBQueryResultRow {

    public static final int PLUGINID_INDEX = ActivePluginDetailsQuery.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = ActivePluginDetailsQuery.AttributesEnum.PluginId.name();
    /**
     * NAME_INDEX and NAME_NAME refer to the column called Name; NAME_NAME holds the string "Name",
     * the enum constant's name.
     */
    public static final int NAME_INDEX = ActivePluginDetailsQuery.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = ActivePluginDetailsQuery.AttributesEnum.Name.name();
    public static final int CODE_INDEX = ActivePluginDetailsQuery.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = ActivePluginDetailsQuery.AttributesEnum.Code.name();
    public static final int APPLICATIONTYPE_INDEX = ActivePluginDetailsQuery.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = ActivePluginDetailsQuery.AttributesEnum.ApplicationType.name();
    public static final int ACTIVEPLUGINVERSIONID_INDEX = ActivePluginDetailsQuery.AttributesEnum.ActivePluginVersionId.attributeIndex();
    public static final String ACTIVEPLUGINVERSIONID_NAME = ActivePluginDetailsQuery.AttributesEnum.ActivePluginVersionId.name();
    public static final int PLUGINVERSION_INDEX = ActivePluginDetailsQuery.AttributesEnum.PluginVersion.attributeIndex();
    public static final String PLUGINVERSION_NAME = ActivePluginDetailsQuery.AttributesEnum.PluginVersion.name();

    public ActivePluginDetailsQueryResultRow() {
        super();
        // Sized from the enum (6 slots, indexes 0 to 5), so adding a constant to the enum grows
        // this array without other changes here.
        mValues = new Serializable[ActivePluginDetailsQuery.AttributesEnum.values().length];
    }

    public  Long getPluginId(){
        return (Long) this.getAttributeValue(PLUGINID_INDEX);
    }
    public  String getName(){
        return (String) this.getAttributeValue(NAME_INDEX);
    }
    public  String getCode(){
        return (String) this.getAttributeValue(CODE_INDEX);
    }
    public  String getApplicationType(){
        return (String) this.getAttributeValue(APPLICATIONTYPE_INDEX);
    }
    /**
     * The boxed Long type lets this getter return null, so callers that unbox it to long must
     * check for null first.
     */
    public  Long getActivePluginVersionId(){
        return (Long) this.getAttributeValue(ACTIVEPLUGINVERSIONID_INDEX);
    }
    public  String getPluginVersion(){
        return (String) this.getAttributeValue(PLUGINVERSION_INDEX);
    }

}
