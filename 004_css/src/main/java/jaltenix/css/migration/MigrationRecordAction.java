package jaltenix.css.migration;

/**
 * What a record does on the target. The metadata flag is the letter a level action lists for it;
 * when one level action lists several, the first constant here wins.
 */
public enum MigrationRecordAction {
    INSERT("I"),
    UPDATE("U"),
    DELETE("D");

    private final String mMetadataFlag;

    MigrationRecordAction(String pMetadataFlag) {
        mMetadataFlag = pMetadataFlag;
    }

    public String getMetadataFlag() {
        return mMetadataFlag;
    }
}
