/*
 * An immutable pair of a value code and its secret text; Secret.getSecretValuesMap uses the code
 * to name every value after the first.
 */
package jaltenix.fd.model.integration.credstore;

import java.io.Serializable;

/**
 * One secret value of a credential (ff.FLX_CREDENTIAL_VALUE): its code and text.
 */
public class CredentialValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mValue;

    public CredentialValue(String pCode, String pValue)
    {
        mCode = pCode;
        mValue = pValue;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getValue()
    {
        return mValue;
    }

    @Override
    public String toString()
    {
        // Masks the text, e.g. PASSPHRASE=******, which is also what Secret.toString prints
        // through its list.
        return mCode + "=******";
    }
}
