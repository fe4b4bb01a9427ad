/*
 * Textual pre-processing of Groovy source before it runs: rejects any System.exit call and
 * rewrites direct System.out and System.err printing so it resolves to the script's own masked
 * print methods.
 */
package jaltenix.css.core.script;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

public final class CSSGroovyScriptSanitizer {
    private CSSGroovyScriptSanitizer() {
        // util
    }

    public static String sanitize(String pScriptCode) {
        if (pScriptCode != null) {
            if (pScriptCode.contains("System.exit(")
                    || pScriptCode.contains("System::exit")) {
                throw new FlexRuntimeException("System.exit() is not allowed in groovy script code.");
            }
            if (pScriptCode.contains("System.out.print")) {
                // Prefix replacement also covers println and printf, e.g. System.out.println(x)
                // becomes println(x); method references become this::println.
                pScriptCode = pScriptCode.replace("System.out.print", "print");
            }
            if (pScriptCode.contains("System.out::print")) {
                pScriptCode = pScriptCode.replace("System.out::print", "this::print");
            }
            if (pScriptCode.contains("System.err.print")) {
                pScriptCode = pScriptCode.replace("System.err.print", "print");
            }
            if (pScriptCode.contains("System.err::print")) {
                pScriptCode = pScriptCode.replace("System.err::print", "this::print");
            }
        }

        return pScriptCode;
    }
}
