/*
 * One selectable list item with a label, value, description and optional context; equality and
 * hashing use value and context only.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.Objects;

public class CSSListItem implements Serializable {

    private static final long serialVersionUID = 4954566335188756821L;

    private String mLabel;
    private String mValue;
    private String mDescription;
    private String mContext;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public CSSListItem() {
    }

    public CSSListItem(String pLabel, String pValue, String pDescription) {
        mLabel = pLabel;
        mValue = pValue;
        mDescription = pDescription;
    }

    public CSSListItem(String pLabel, String pValue, String pDescription, String pContext) {
        mLabel = pLabel;
        mValue = pValue;
        mDescription = pDescription;
        mContext = pContext;
    }

    public CSSListItem(String pLabel, String pValue) {
        mLabel = pLabel;
        mValue = pValue;
    }

    /**
     * Uses the value as the label too, so new CSSListItem("Y") displays Y.
     */
    public CSSListItem(String pValue) {
        mLabel = pValue;
        mValue = pValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String pLabel) {
        mLabel = pLabel;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String pValue) {
        mValue = pValue;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String pContext) {
        mContext = pContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CSSListItem other) {
            // Label and description are ignored, so ("Yes","Y") equals ("Oui","Y") when both
            // contexts are null, and through instanceof a subclass instance can match.
            return Objects.equals(mValue, other.mValue) &&
                    Objects.equals(mContext, other.mContext);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so in hash sets and maps items sharing value and
        // context collapse into one entry.
        return Objects.hash(mValue, mContext);
    }

    @Override
    public String toString() {
        return "CSSListItem{" +
                "mLabel=" + mLabel +
                ", mValue=" + mValue +
                ", mDescription=" + mDescription +
                ", mContext=" + mContext +
                "}";
    }
}
