package jaltenix.ff.common.core.externalprocess;

/**
 * An environment variable for an {@link ExternalProcess}; a secret value is never logged.
 */
public class EnvironmentKeyValue {
    private final String mKey;
    private final String mValue;
    private final boolean mSecret;

    public EnvironmentKeyValue(String pKey, String pValue, boolean pSecret) {
        mKey = pKey;
        mValue = pValue;
        mSecret = pSecret;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isSecret() {
        return mSecret;
    }
}
