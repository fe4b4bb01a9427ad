/*
 * Holds one selectable entity as an id, a display name and an optional context, and it can be
 * serialized. getSqlValue turns the id into text that can be placed in SQL. isDefaultEntity checks
 * whether the name matches the name of ProcessGroup.GENERAL_PROCESS_ENTITY. Both derived getters
 * are marked @JsonIgnore, so they stay out of JSON output.
 */
package jaltenix.css.report.process.input;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;

public class ModuleEntity implements Serializable {

    private static final long serialVersionUID = 1308816658038364762L;

    private String mId;
    private String mName;
    private String mContext;

    public ModuleEntity() {
    }

    public ModuleEntity(String pId, String pName) {
        mId = pId;
        mName = pName;
    }

    public ModuleEntity(String pId, String pName, String pContext) {
        mId = pId;
        mName = pName;
        mContext = pContext;
    }

    public String getId() {
        return mId;
    }

    @JsonIgnore
    public String getSqlValue() {
        // An id that is already a single-quoted literal, such as 'O''Brien', is returned
        // unchanged, so it is not quoted a second time.
        if (isQuotedLiteral(mId)) {
            return mId;
        }
        // Ids that FlexCommonUtils.isLong accepts are returned bare. Any other id is wrapped in
        // single quotes with embedded quotes doubled, so ab'c becomes 'ab''c'.
        if (FlexCommonUtils.isLong(mId)) {
            return mId;
        }
        return String.format("'%s'", mId.replace("'", "''"));
    }

    /**
     * Returns true only when the value starts and ends with a quote and has no lone quote inside.
     * For 'O''Brien' the inner text O''Brien loses its doubled quotes and becomes OBrien, so the
     * result is true. For 'a'b' the inner a'b keeps a quote, so the result is false.
     */
    private static boolean isQuotedLiteral(String pValue) {
        if (pValue.length() < 2 || !pValue.startsWith("'") || !pValue.endsWith("'")) {
            return false;
        }
        final String inner = pValue.substring(1, pValue.length() - 1);
        return !inner.replace("''", "").contains("'");
    }

    public void setId(String pId) {
        mId = pId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String pContext) {
        mContext = pContext;
    }

    @JsonIgnore
    public boolean isDefaultEntity() {
        return ProcessGroup.GENERAL_PROCESS_ENTITY.getName().equals(getName());
    }

    @Override
    public String toString() {
        return "ModuleEntity{" +
                "mId=" + mId +
                ", mName=" + mName +
                ", mContext=" + mContext+
                '}';
    }
}
