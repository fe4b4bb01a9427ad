package jaltenix.ff.common.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named set of string values inside a {@link FlexContext}.
 */
public class NamedContext {
    private final String mName;
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    NamedContext(String pName) {
        mName = pName;
    }

    public String getString(String pKey) {
        return mValues.get(pKey);
    }

    /** A null value removes the key. */
    public void putString(String pKey, String pValue) {
        if (pValue == null) {
            mValues.remove(pKey);
        } else {
            mValues.put(pKey, pValue);
        }
    }

    NamedContext copy() {
        NamedContext copy = new NamedContext(mName);
        copy.mValues.putAll(mValues);
        return copy;
    }
}
