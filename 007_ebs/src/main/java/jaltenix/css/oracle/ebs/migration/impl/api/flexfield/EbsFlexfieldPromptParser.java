/*
 * Splits a multi-line flexfield text value into lines of the form "prompt: value" and looks up the
 * value given for a particular prompt. A prompt itself may contain ": ", so parsing can take a
 * validator that decides which delimiter really ends the prompt. findValueForPrompt parses each
 * line in turn and returns the first exact prompt match.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.flexfield;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class EbsFlexfieldPromptParser {

    private static final String PROMPT_VALUE_DELIMITER = ": ";

    private EbsFlexfieldPromptParser() {
    }

    public record ParsedLine(String prompt, String value) {
    }

    /**
     * Handles \r\n, \n and bare \r line endings. Empty input gives an immutable empty list, while
     * non-empty input gives a fresh mutable list.
     */
    public static List<String> splitLines(String pFieldValue) {
        if (FlexCommonUtils.isEmpty(pFieldValue)) {
            return List.of();
        }

        // Split on any line ending style and drop empty lines.
        String[] parts = pFieldValue.split("\\r?\\n|\\r");
        List<String> lines = new ArrayList<>();
        for (String part : parts) {
            if (FlexCommonUtils.isNotEmpty(part)) {
                lines.add(part);
            }
        }

        return lines;
    }

    /**
     * A line without ": " gives an empty prompt and value. With one delimiter the split is direct.
     * With several, the prompt grows one delimiter at a time until the validator accepts it; a
     * null validator keeps the first split. Example: "Date: Time: 10" with a validator accepting
     * only "Date: Time" starts at prompt "Date"/value "Time: 10", is rejected, moves to the
     * delimiter at index 10, then gives prompt "Date: Time" and value "10". If nothing is
     * accepted, the last delimiter is used.
     */
    public static ParsedLine parsePromptAndValue(String pLine, Predicate<String> pPromptValidator) {
        if (FlexCommonUtils.isEmpty(pLine) || !pLine.contains(PROMPT_VALUE_DELIMITER)) {
            return new ParsedLine("", "");
        }

        String[] promptParts = pLine.split(PROMPT_VALUE_DELIMITER, -1);
        if (promptParts.length == 1) {
            return new ParsedLine(promptParts[0], "");
        }

        if (promptParts.length == 2) {
            return new ParsedLine(promptParts[0], promptParts[1]);
        }

        // When multiple delimiters exist, start with the first one and extend the
        // prompt past further delimiters until the validator accepts it.
        String prompt = promptParts[0];
        String value = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());

        for (int i = 1; i < promptParts.length; i++) {
            if ((pPromptValidator == null) || pPromptValidator.test(prompt)) {
                break;
            }

            int nextDelimiter = pLine.indexOf(PROMPT_VALUE_DELIMITER, prompt.length() + PROMPT_VALUE_DELIMITER.length());
            if (nextDelimiter < 0) {
                break;
            }

            prompt = pLine.substring(0, nextDelimiter);
            value = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());
        }

        return new ParsedLine(prompt, value);
    }

    /**
     * Returns "" for an empty context prompt or when no line matches, so a missing prompt and an
     * empty value look the same to callers.
     */
    public static String findValueForPrompt(List<String> pLines, String pContextPrompt,
            Predicate<String> pPromptValidator) {
        if (FlexCommonUtils.isEmpty(pContextPrompt)) {
            return "";
        }

        for (String line : pLines) {
            ParsedLine parsed = parsePromptAndValue(line, pPromptValidator);
            if (FlexCommonUtils.areEqual(pContextPrompt, parsed.prompt())) {
                return (parsed.value() != null) ? parsed.value() : "";
            }
        }

        return "";
    }
}
