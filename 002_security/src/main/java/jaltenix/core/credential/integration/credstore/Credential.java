/*
 * Immutable, serializable holder of one credential row's id, name, type and store id, without its
 * secret values; only the type and store id have getters.
 */
package jaltenix.core.credential.integration.credstore;

import jaltenix.core.services.secret.CredentialTypeEnum;

import java.io.Serializable;

/**
 * A credential as ff.FLX_CREDENTIAL describes it (without its secret values).
 */
public class Credential implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Long mCredentialId;
    private final String mCredentialName;
    private final CredentialTypeEnum mCredentialType;
    private final Long mCredentialStoreId;

    /**
     * Values are kept as given; no argument is checked, so any of them may be null.
     */
    public Credential(Long pCredentialId, String pCredentialName, CredentialTypeEnum pCredentialType, Long pCredentialStoreId)
    {
        mCredentialId = pCredentialId;
        mCredentialName = pCredentialName;
        mCredentialType = pCredentialType;
        mCredentialStoreId = pCredentialStoreId;
    }

    public CredentialTypeEnum getCredentialType()
    {
        return mCredentialType;
    }

    /**
     * The credential store the credential belongs to, or null.
     */
    public Long getCredentialStoreId()
    {
        return mCredentialStoreId;
    }

    @Override
    public String toString()
    {
        // The store id is left out of the text.
        return "Credential[" + mCredentialId + ", " + mCredentialName + ", " + mCredentialType + "]";
    }
}
