/*
 * Holds one row of PluginVersionPurgeCandidatesQuery's result in a five-slot Serializable array
 * and exposes typed getters for it. The INDEX and NAME constants come from the query's
 * AttributesEnum at class initialisation, so they track that enum's order and spelling.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;
import java.sql.Timestamp;

public class PluginVersionPurgeCandidatesQueryResultRow extends FlexDBQueryResultRow {

    public static final int PLUGINVERSIONID_INDEX = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginVersionId.attributeIndex();
    public static final String PLUGINVERSIONID_NAME = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginVersionId.name();
    public static final int PLUGINID_INDEX = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginId.attributeIndex();
    public static final String PLUGINID_NAME = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginId.name();
    public static final int PLUGINVERSION_INDEX = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginVersion.attributeIndex();
    public static final String PLUGINVERSION_NAME = PluginVersionPurgeCandidatesQuery.AttributesEnum.PluginVersion.name();
    public static final int CODE_INDEX = PluginVersionPurgeCandidatesQuery.AttributesEnum.Code.attributeIndex();
    public static final String CODE_NAME = PluginVersionPurgeCandidatesQuery.AttributesEnum.Code.name();
    public static final int UPDATEDON_INDEX = PluginVersionPurgeCandidatesQuery.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = PluginVersionPurgeCandidatesQuery.AttributesEnum.UpdatedOn.name();

    public PluginVersionPurgeCandidatesQueryResultRow() {
        super();
        // Length comes from the enum's five constants, giving slots 0 to 4; the array is set after
        // super() so it replaces anything the base constructor assigned.
        mValues = new Serializable[PluginVersionPurgeCandidatesQuery.AttributesEnum.values().length];
    }

    /**
     * Both id getters return a boxed Long, so callers that unbox the value must handle null first.
     */
    public  Long getPluginVersionId(){
        return (Long) this.getAttributeValue(PLUGINVERSIONID_INDEX);
    }
    public  Long getPluginId(){
        return (Long) this.getAttributeValue(PLUGINID_INDEX);
    }
    public  String getPluginVersion(){
        return (String) this.getAttributeValue(PLUGINVERSION_INDEX);
    }
    public  String getCode(){
        return (String) this.getAttributeValue(CODE_INDEX);
    }
    /**
     * Timestamp is Serializable, so it fits the value array; the cast matches the
     * FlexTimestampDBColumn the query declares for UPDATED_ON.
     */
    public  Timestamp getUpdatedOn(){
        return (Timestamp) this.getAttributeValue(UPDATEDON_INDEX);
    }

}
