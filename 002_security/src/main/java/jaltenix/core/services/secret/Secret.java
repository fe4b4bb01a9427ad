package jaltenix.core.services.secret;

import jaltenix.fd.model.integration.credstore.CredentialValue;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The secret values of one credential, in order; the first is the main one.
 */
public class Secret implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<Serializable> mValues;

    public Secret(List<Serializable> pValues)
    {
        mValues = Collections.unmodifiableList(pValues);
    }

    /**
     * The values (CredentialValue), main one first.
     */
    public List<Serializable> getValues()
    {
        return mValues;
    }

    /**
     * The values as properties named after pPrefix: the main value is pPrefix, each other one
     * pPrefix_CODE (e.g. EP and EP_PASSPHRASE for a private key).
     */
    public Map<String, Serializable> getSecretValuesMap(String pPrefix)
    {
        Map<String, Serializable> map = new LinkedHashMap<>();
        for (int i = 0; i < mValues.size(); i++)
        {
            CredentialValue value = (CredentialValue) mValues.get(i);
            map.put(i == 0 ? pPrefix : pPrefix + "_" + value.getCode(), value.getValue());
        }
        return map;
    }

    @Override
    public String toString()
    {
        return "Secret" + mValues;
    }
}
