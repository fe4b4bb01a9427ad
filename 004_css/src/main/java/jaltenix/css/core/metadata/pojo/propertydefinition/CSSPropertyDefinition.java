package jaltenix.css.core.metadata.pojo.propertydefinition;

import jaltenix.css.core.metadata.pojo.BasePropertyDefinition;

import java.util.List;

/**
 * A configurable property of an environment or an operation (plugin.json, environment property
 * metadata): the base definition plus whether it is in use, whether its value is secret and which
 * credential types may hold it.
 */
public class CSSPropertyDefinition extends BasePropertyDefinition {

    private static final long serialVersionUID = -4437311707618236871L;

    private boolean mActive = true;
    private boolean mEncrypted;
    private List<String> mCredentialType;

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean pActive) {
        mActive = pActive;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public void setEncrypted(boolean pEncrypted) {
        mEncrypted = pEncrypted;
    }

    public List<String> getCredentialType() {
        return mCredentialType;
    }

    public void setCredentialType(List<String> pCredentialType) {
        mCredentialType = pCredentialType;
    }
}
