/*
 * Holds one row of PlanMigrationQuery's result as an array of Serializable values and exposes a
 * typed getter for each column. Each INDEX constant is the 0-based position taken from the query's
 * AttributesEnum. Each NAME constant is that enum constant's name, which is also the attribute
 * name the query passes to its columns.
 */
package jaltenix.css.model.jdbc.generated.queries.planmigration;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class PlanMigrationQueryResultRow extends FlexDBQueryResultRow {

    public static final int PLANID_INDEX = PlanMigrationQuery.AttributesEnum.PlanId.attributeIndex();
    public static final String PLANID_NAME = PlanMigrationQuery.AttributesEnum.PlanId.name();
    public static final int PLANNAME_INDEX = PlanMigrationQuery.AttributesEnum.PlanName.attributeIndex();
    public static final String PLANNAME_NAME = PlanMigrationQuery.AttributesEnum.PlanName.name();
    public static final int PLANMIGRATIONID_INDEX = PlanMigrationQuery.AttributesEnum.PlanMigrationId.attributeIndex();
    public static final String PLANMIGRATIONID_NAME = PlanMigrationQuery.AttributesEnum.PlanMigrationId.name();
    public static final int MIGRATIONNAME_INDEX = PlanMigrationQuery.AttributesEnum.MigrationName.attributeIndex();
    public static final String MIGRATIONNAME_NAME = PlanMigrationQuery.AttributesEnum.MigrationName.name();
    public static final int APPLICATIONTYPE_INDEX = PlanMigrationQuery.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = PlanMigrationQuery.AttributesEnum.ApplicationType.name();

    public PlanMigrationQueryResultRow() {
        super();
        // Set after super(), so it replaces whatever the base constructor assigned; its length is
        // the enum's constant count (5), so the valid slots are 0 to 4.
        mValues = new Serializable[PlanMigrationQuery.AttributesEnum.values().length];
    }

    /**
     * Getters cast the stored value directly, so a value of another type in a slot would throw
     * ClassCastException; the boxed Long return type lets the result be null.
     */
    public  Long getPlanId(){
        return (Long) this.getAttributeValue(PLANID_INDEX);
    }
    public  String getPlanName(){
        return (String) this.getAttributeValue(PLANNAME_INDEX);
    }
    public  Long getPlanMigrationId(){
        return (Long) this.getAttributeValue(PLANMIGRATIONID_INDEX);
    }
    public  String getMigrationName(){
        return (String) this.getAttributeValue(MIGRATIONNAME_INDEX);
    }
    public  String getApplicationType(){
        return (String) this.getAttributeValue(APPLICATIONTYPE_INDEX);
    }

}
