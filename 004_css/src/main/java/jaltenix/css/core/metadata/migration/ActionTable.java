/*
 * Holds the owner and name of one table as a serializable bean with plain getters and setters and
 * no checks, so either value may stay null.
 */
package jaltenix.css.core.metadata.migration;

import java.io.Serializable;

public class ActionTable implements Serializable {

    private static final long serialVersionUID = -5159305657602359207L;

    private String mTableOwner;
    private String mTableName;

    public String getTableOwner() {
        return mTableOwner;
    }

    public void setTableOwner(String pTableOwner) {
        this.mTableOwner = pTableOwner;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String pTableName) {
        this.mTableName = pTableName;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, so an empty instance shows both
        // values as 'null'.
        return "ActionTable{" +
                "mTableOwner='" + mTableOwner + '\'' +
                " mTableName='" + mTableName + "'}";
    }
}
