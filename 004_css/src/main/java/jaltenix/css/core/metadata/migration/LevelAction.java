/*
 * Carries the configuration of one action: command strings run before the first and after the last
 * record or record field, an enabled flag, a name, and lists of action details, browser pre and
 * post commands and affected tables. It is a plain bean bound through Jackson annotations. Its
 * only behavior lies in how two list properties are read from input.
 */
package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LevelAction implements Serializable {

    private static final long serialVersionUID = 8968981867123349031L;

    private String mActions;
    /**
     * A Boolean rather than a primitive, so it stays null when the input omits it, and callers
     * that unbox it must handle that case.
     */
    private Boolean mEnabledFlag;
    private String mOracleApiName;
    private String mPostLastRecordCommand;
    private String mPreFirstRecordCommand;
    private String mPostLastRecFldCommnd;
    private String mPreFirstRecFldCommnd;
    private List<ActionDetail> mActionDetails;
    private List<ActionDetail> mBrowserPreCommand;
    private List<ActionDetail> mBrowserPostCommand;
    /**
     * Lets input give a lone object where a list is expected: a single object becomes a
     * one-element list, while an array is read element by element.
     */
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private List<ActionTable> mActionTable;

    public String getActions() {
        return mActions;
    }

    public void setActions(String actions) {
        mActions = actions;
    }

    public Boolean getEnabledFlag() {
        return mEnabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        mEnabledFlag = enabledFlag;
    }

    public String getOracleApiName() {
        return mOracleApiName;
    }

    public void setOracleApiName(String oracleApiName) {
        mOracleApiName = oracleApiName;
    }

    public String getPostLastRecordCommand() {
        return mPostLastRecordCommand;
    }

    public void setPostLastRecordCommand(String postLastRecordCommand) {
        mPostLastRecordCommand = postLastRecordCommand;
    }

    public String getPreFirstRecordCommand() {
        return mPreFirstRecordCommand;
    }

    public void setPreFirstRecordCommand(String preFirstRecordCommand) {
        mPreFirstRecordCommand = preFirstRecordCommand;
    }

    public String getPostLastRecFldCommnd() {
        return mPostLastRecFldCommnd;
    }

    public void setPostLastRecFldCommnd(String postLastRecFldCommnd) {
        this.mPostLastRecFldCommnd = postLastRecFldCommnd;
    }

    public String getPreFirstRecFldCommnd() {
        return mPreFirstRecFldCommnd;
    }

    public void setPreFirstRecFldCommnd(String preFirstRecFldCommnd) {
        mPreFirstRecFldCommnd = preFirstRecFldCommnd;
    }

    public List<ActionDetail> getActionDetails() {
        return mActionDetails;
    }

    /**
     * Binds the input key actionDetail, singular, to this list, so the key in the data differs
     * from the plural accessor name.
     */
    @JsonProperty("actionDetail")
    public void setActionDetails(List<ActionDetail> pActionDetails) {
        mActionDetails = pActionDetails;
    }

    public void setBrowserPreCommand(List<ActionDetail> pCommands) {
        mBrowserPreCommand = pCommands;
    }

    public List<ActionDetail> getBrowserPreCommand() {
        return mBrowserPreCommand;
    }

    public void setBrowserPostCommand(List<ActionDetail> pCommands) {
        mBrowserPostCommand = pCommands;
    }

    public List<ActionDetail> getBrowserPostCommand() {
        return mBrowserPostCommand;
    }

    /**
     * Repeats the field's single-value-as-array rule on both accessors, so the rule applies
     * whichever member Jackson uses for this property.
     */
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public List<ActionTable> getActionTable() {
        return mActionTable;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public void setActionTable(List<ActionTable> pActionTable) {
        mActionTable = pActionTable;
    }

    @Override
    public String toString() {
        // Prints only mActions, so the flag, commands and lists never reach log output.
        return "LevelAction{" +
                "mActions='" + mActions + "'" +
                '}';
    }
}
