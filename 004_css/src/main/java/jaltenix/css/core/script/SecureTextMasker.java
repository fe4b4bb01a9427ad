/*
 * Masks known secret strings in text by replacing each occurrence with asterisks. The constructor
 * turns every secure value into literal regex patterns, one per part returned by splitBySpace, and
 * skips empty parts and words from a fixed common list. mask then applies each pattern in turn to
 * a line.
 */
package jaltenix.css.core.script;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecureTextMasker {
    public static final String ENCRYPTED_MASK = "*****";

    /**
     * Parts equal to one of these entries never get a pattern, so they stay visible even inside a
     * secure value.
     */
    private static final List<String> COMMON_SECURE_VALUES = Arrays.asList("apps", "operation", "plugin", "mule", "weblogic", "jaltenix",
            "tomcat", "jboss", "1", "2", "/");

    private final List<Pattern> mPatterns;
    private final List<String> mSecureValues;

    public SecureTextMasker(List<String> pSecureValues) {
        mSecureValues = pSecureValues;
        List<Pattern> patterns = new ArrayList<>();
        for (String secretValue : pSecureValues) {
            if (FlexCommonUtils.isNotEmpty(secretValue)) {
                List<String> parts = FlexCommonUtils.splitBySpace(secretValue);
                for (String secret : parts) {
                    if (FlexCommonUtils.isNotEmpty(secret) && !COMMON_SECURE_VALUES.contains(secret)) {
                        boolean isShortWord = secret.length() < 5;
                        String quoted = Pattern.quote(secret);
                        if (isShortWord) {
                            // Parts under five characters must stand alone: for the part abc, "id
                            // abc." is masked but "abcdef" is not.
                            quoted = "(?<!\\w)" + quoted + "(?!\\w)";
                        }
                        patterns.add(Pattern.compile(quoted));
                    }
                }
            }
        }
        mPatterns = patterns;
    }

    public String mask(String pLine) {
        String line = pLine;
        try {
            if (FlexCommonUtils.isNotEmpty(line)
                    && FlexCommonUtils.isNotEmpty(mPatterns)) {
                for (Pattern pattern : mPatterns) {
                    Matcher matcher = pattern.matcher(line);
                    line = matcher.replaceAll(ENCRYPTED_MASK);
                }
            }
        } catch (Exception e) {
            // Any failure replaces the whole line, so partially masked text is never returned.
            line = "?????";
        }
        return line;
    }

    public List<String> getSecureValues() {
        return mSecureValues;
    }
}
