/*
 * Groovy variable binding that records which values must be hidden from script output and supplies
 * a matching SecureTextMasker. Secure values collect in a list kept inside the binding itself
 * under a reserved variable name. The list is filled by setVariable when a key's name looks
 * sensitive, or directly through the capture and add methods. getSecureTextMasker caches a masker
 * under a second reserved name and rebuilds it whenever the list's size differs from the masker's
 * snapshot.
 */
package jaltenix.css.core.script;

import jaltenix.ff.common.core.logging.FlexLogger;

import groovy.lang.Binding;
import groovy.lang.MissingPropertyException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CSSGroovyBinding extends Binding {
    private static final FlexLogger LOG = FlexLogger.getLogger(CSSGroovyBinding.class.getName());

    /**
     * Both reserved names are written through super.setVariable, so the name check in setVariable
     * never runs on them.
     */
    private static final String SECURE_VAR_LIST_NAME = "___flexdeploySecureValues";
    private static final String SECURE_VAR_MASKER_NAME = "___flexdeploySecureValuesMasker";

    public CSSGroovyBinding() {
    }

    public SecureTextMasker getSecureTextMasker() {
        SecureTextMasker masker = null;
        List<String> secureValues = ensureSecureVariablesList();

        if (hasVariable(SECURE_VAR_MASKER_NAME)) {
            masker = (SecureTextMasker) getVariable(SECURE_VAR_MASKER_NAME);
        }
        // create it if missing, or rebuild it if the secure values have changed
        if (masker == null || masker.getSecureValues().size() != secureValues.size()) {
            // the masker keeps a snapshot so that later additions are detected by the size check
            masker = new SecureTextMasker(new ArrayList<>(secureValues));
            // stored via super so the masker itself is not captured as a secure value
            super.setVariable(SECURE_VAR_MASKER_NAME, masker);
        }

        return masker;
    }

    public void captureSecureValue(Object pSecureValue) {
        if (pSecureValue != null) {
            // Non-strings are stored by their string form, so a secure number 1234 is masked as
            // the text "1234".
            ensureSecureVariablesList().add("" + pSecureValue);
        }
    }

    public void addSecureValues(Collection<String> pSecureValues) {
        if (pSecureValues != null) {
            List<String> secureValues = ensureSecureVariablesList();
            for (String value : pSecureValues) {
                if (value != null) {
                    secureValues.add(value);
                }
            }
        }
    }

    private List<String> ensureSecureVariablesList() {
        List<String> secureVariables;
        if (hasVariable(SECURE_VAR_LIST_NAME)) {
            // The stored object is assumed to be the list created below; it is returned live, so
            // callers' additions land in the binding directly.
            secureVariables = (List<String>) getVariable(SECURE_VAR_LIST_NAME);
        } else {
            // if not exists create it and add it to the global variables
            secureVariables = new ArrayList<>();
            super.setVariable(SECURE_VAR_LIST_NAME, secureVariables);
        }
        return secureVariables;
    }

    @Override
    public void setVariable(String pKey, Object pValue) {
        setVariable(pKey, pValue, isSecureByName(pKey));
    }

    private boolean isSecureByName(String pKey) {
        if (pKey != null) {
            // Case-insensitive substring test: "dbPassword" becomes "DBPASSWORD", which contains
            // PASS, and "apiKey" contains KEY, so any key holding one of these fragments counts.
            String k = pKey.toUpperCase();
            return k.contains("PASS")
                    || k.contains("KEY")
                    || k.contains("SECRET")
                    || k.contains("TOKEN")
                    || k.contains("WALLET")
                    || k.contains("CERTIFICATE");
        }

        return false;
    }

    /**
     * A null pIsSecure counts as false, and a secure flag on a null value records nothing.
     */
    public void setVariable(String pKey, Object pValue, Boolean pIsSecure) {
        // record secure values so they are masked in script output
        if (pIsSecure != null && pIsSecure && pValue != null) {
            ensureSecureVariablesList().add("" + pValue);
        }

        super.setVariable(pKey, pValue);
    }

    public void captureSecureValues(Map<String, Serializable> pMap) {
        if (pMap != null) {
            List<String> secureValues = ensureSecureVariablesList();
            for (Map.Entry<String, Serializable> entry : pMap.entrySet()) {
                // Only entries whose key passes the same name test are captured; nothing from the
                // map is bound as a variable.
                if (entry.getValue() != null && isSecureByName(entry.getKey())) {
                    secureValues.add("" + entry.getValue());
                }
            }
        }
    }

    public Object tryGetVariable(String pKey) {
        Object result = null;
        try {
            // Binding throws MissingPropertyException for an unknown name; here that becomes null,
            // which looks the same as a variable bound to null.
            result = getVariable(pKey);
        } catch (MissingPropertyException e) {
            LOG.logFine("tryGetVariable", "Variable {0} not found", new Object[]{pKey});
        }
        return result;
    }
}
