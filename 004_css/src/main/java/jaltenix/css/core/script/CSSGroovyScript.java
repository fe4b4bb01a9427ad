/*
 * Base class for user Groovy scripts that sends their print output through the masker of a
 * CSSGroovyBinding, so recorded secure values appear as asterisks. printf is refused and prints a
 * fixed message instead of formatting anything.
 */
package jaltenix.css.core.script;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.Binding;
import groovy.lang.Script;

public abstract class CSSGroovyScript extends Script {
    public CSSGroovyScript(Binding pBinding) {
        super(pBinding);
    }

    public CSSGroovyScript() {
        super();
    }

    public final void println(Object pObject) {
        System.out.println(mask(pObject));
    }

    public final void println() {
        System.out.println();
    }

    public final void printf(String pString, Object[] pObject) {
        System.out.println("printf is not allowed for security reasons");
    }

    public final void printf(String pString, Object pObject) {
        System.out.println("printf is not allowed for security reasons");
    }

    public final void print(Object pObject) {

        System.out.print(mask(pObject));
    }

    /**
     * Returns null for null input, which println then prints as "null"; with any other binding
     * type the text passes through unmasked.
     */
    private String mask(Object pObject) {
        String str = null;
        if (pObject != null) {
            str = "" + pObject;
            if (FlexCommonUtils.isNotEmpty(str)) {
                Binding binding = getBinding();
                if (binding instanceof CSSGroovyBinding) {
                    SecureTextMasker masker = ((CSSGroovyBinding) binding).getSecureTextMasker();
                    //
                    // this mask method should never throw an exception
                    //
                    str = masker.mask(str);
                }
            }
        }
        return str;
    }
}
