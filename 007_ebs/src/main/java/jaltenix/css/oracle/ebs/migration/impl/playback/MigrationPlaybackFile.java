/*
 * Writes a UTF-8 playback script one line at a time through a single buffered writer that the
 * constructor opens and finalizeFile closes. Field commands are preceded by a "# sequence - level"
 * line from writeSequenceComment. Values pass through getNormalizedValue, which escapes them and
 * quotes them if needed. For the LOV-style syntaxes a value is split on "||" into several tokens,
 * and long commands are wrapped with a trailing backslash. finalizeFile appends the exit footer
 * and closes the writer, so it has to be the last call.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class MigrationPlaybackFile {

    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationPlaybackFile.class.getName());

    // Value syntaxes whose field values hold several "||"-separated tokens
    private static final List<String> FLD_VALUE_SYNTAX_SPECIAL_WORDS = List.of("LOV", "USER_EXIT LOV", "CSS_TRANS");

    // Longer field value commands are wrapped across lines.
    private static final int MAX_LINE_LENGTH = 78;

    private final Path mFilePath;
    /**
     * Shared by every write method, so lines appear in the file in call order.
     */
    private final BufferedWriter mWriter;

    /**
     * FileOutputStream creates or truncates the file at this path, and an IOException here means
     * no script is started.
     */
    public MigrationPlaybackFile(Path pFilePath) throws IOException {
        mFilePath = pFilePath;

        // Write the file in UTF-8, so that unicode characters are encoded correctly.
        mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFilePath.toFile()), StandardCharsets.UTF_8));
    }

    public Path getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFilePath.getFileName().toString();
    }

    /**
     * A command that FlexCommonUtils.isNotEmpty rejects writes nothing, not even a blank line.
     */
    public void writeCommand(String pCommand) throws IOException {
        if (FlexCommonUtils.isNotEmpty(pCommand)) {
            mWriter.write(pCommand);
            mWriter.newLine();
        }
    }

    public void writePreFirstRecCommand(String pCommand) throws IOException {
        writeCommand(pCommand);
    }

    /**
     * The "Post Last Record" marker is written only together with a non-empty command.
     */
    public void writePostLastRecCommand(String pCommand) throws IOException {
        if (FlexCommonUtils.isNotEmpty(pCommand)) {
            writeCommand("# 1 - Post Last Record");
            writeCommand(pCommand);
        }
    }

    /**
     * The code is written raw and only the name is escaped and quoted, so code "M1" with name
     * "Main Org" gives: USER_EXIT LOV Organizations M1 "Main Org".
     */
    public void writeInventoryOrgCommand(String pOrganizationCode, String pOrganizationName) throws IOException {
        if (FlexCommonUtils.isNotEmpty(pOrganizationCode)) {
            mWriter.write (
                String.format(
                    "USER_EXIT LOV Organizations %s %s",
                    pOrganizationCode,
                    getNormalizedValue(pOrganizationName)
                )
            );

            mWriter.newLine();
        }
    }

    /**
     * The function text is written as given, with no escaping or quoting.
     */
    public void writeFieldFunctionCommand(String pSequenceNo, String pLevelName, String pFldFunction) throws IOException {
        writeSequenceComment(pSequenceNo, pLevelName);

        mWriter.write(pFldFunction);

        mWriter.newLine();
    }

    /**
     * For syntax "LOV" and value "A||B C", the tokens are LOV, A and "B C", giving the line LOV A
     * "B C" (11 chars), which is written unwrapped.
     */
    public void writeFieldValueCommand(String pSequenceNo, String pLevelName, String pResolvedValueSyntax, String pFieldValue) throws IOException {
        writeSequenceComment(pSequenceNo, pLevelName);

        // A CSS_TRANS command is written from the field value tokens alone, on a single line.
        if (FlexCommonUtils.areEqual("CSS_TRANS", pResolvedValueSyntax)) {
            // The syntax word itself is not written, and the line is never wrapped.
            mWriter.write(String.join(" ", getFieldValueTokens(pResolvedValueSyntax, pFieldValue)));

            mWriter.newLine();

            return;
        }

        List<String> tokens = buildCommandTokens(pResolvedValueSyntax, pFieldValue);

        String combined = String.join(" ", tokens);
        if (combined.length() > MAX_LINE_LENGTH) {
            writeWrappedCommand(tokens);
        } else {
            mWriter.write(combined);
            mWriter.newLine();
        }
    }

    private List<String> buildCommandTokens(String pResolvedValueSyntax, String pFieldValue) {
        List<String> tokens = new ArrayList<>();

        // Splitting on single spaces and dropping empty parts turns "USER_EXIT LOV" into two
        // tokens, even when the syntax has doubled spaces.
        for (String part : pResolvedValueSyntax.split(" ")) {
            if (FlexCommonUtils.isNotEmpty(part)) {
                tokens.add(part);
            }
        }
        tokens.addAll(getFieldValueTokens(pResolvedValueSyntax, pFieldValue));

        return tokens;
    }

    /**
     * Only the first line is bounded, at 76 chars; once a break happens the limit becomes
     * Integer.MAX_VALUE, so a wrapped command takes at most two lines.
     */
    private void writeWrappedCommand(List<String> pTokens) throws IOException {
        // Wrap the command across lines using a trailing backslash; the remaining tokens
        // go on the next line.
        StringBuilder currentLine = new StringBuilder();
        boolean isFirstLine = true;

        for (String token : pTokens) {
            int separatorLength = (currentLine.length() > 0) ? 1 : 0;
            int projectedLength = currentLine.length() + separatorLength + token.length();

            // Reserve room for the trailing " \" (2 chars) on the first line; later lines are not limited.
            int maxLength = isFirstLine ? (MAX_LINE_LENGTH - 2) : Integer.MAX_VALUE;

            // The non-empty check keeps a first token longer than 76 chars on the first line
            // instead of emitting an empty line before it.
            if (currentLine.length() > 0 && projectedLength > maxLength) {
                mWriter.write(currentLine.toString());
                mWriter.write(" \\");
                mWriter.newLine();
                currentLine = new StringBuilder(token);
                isFirstLine = false;
            } else {
                if (currentLine.length() > 0) {
                    currentLine.append(' ');
                }
                currentLine.append(token);
            }
        }

        // Flushes the last line, which has no trailing backslash.
        if (currentLine.length() > 0) {
            mWriter.write(currentLine.toString());
            mWriter.newLine();
        }
    }

    /**
     * Segment and column are written as decimals; the value is escaped and quoted like field
     * values.
     */
    public void writeFlexUpdate(int pSegmentNum, int pColumn, String pValue) throws IOException {
        String normalizedValue = getNormalizedValue(pValue);
        mWriter.write(String.format("USER_EXIT FLEX UPDATE %d %d %s", pSegmentNum, pColumn, normalizedValue));
        mWriter.newLine();
    }

    public void writeFlexValidate(int pSegmentNum, int pColumn) throws IOException {
        mWriter.write(String.format("USER_EXIT FLEX VALIDATE %d %d", pSegmentNum, pColumn));
        mWriter.newLine();
    }

    public void writeFlexAccept() throws IOException {
        mWriter.write("USER_EXIT FLEX ACCEPT");
        mWriter.newLine();
    }

    /**
     * The blank line before the comment separates one record block from the next.
     */
    public void writeSequenceComment(String pSequenceNo, String pLevelName) throws IOException {
        mWriter.newLine();
        mWriter.write("# " + pSequenceNo + " - " + pLevelName);
        mWriter.newLine();
    }

    /**
     * The whole syntax string must match a special word exactly; an empty value skips splitting
     * and yields a single "" token.
     */
    private List<String> getFieldValueTokens(String pFldValueSyntax, String pFieldValue) {
        List<String> tokens = new ArrayList<>();

        if (FlexCommonUtils.isNotEmpty(pFieldValue) && FLD_VALUE_SYNTAX_SPECIAL_WORDS.contains(pFldValueSyntax)) {
            // Split using "||"
            // Split with -1 to preserve empty fields
            String[] values = pFieldValue.split("\\|\\|", -1);

            for (String value : values) {
                tokens.add(getNormalizedValue(value));
            }
        } else {
            // No need to split the value, so use it as-is
            tokens.add(getNormalizedValue(pFieldValue));
        }

        return tokens;
    }

    /**
     * Escaping runs before quoting, so embedded quotes become \" and the surrounding quotes stay
     * unescaped; an empty value becomes "" and contains no space, so it is not quoted again.
     */
    private String getNormalizedValue(String pFieldValue) {
        // Escape the field values, so that they can be compiled and executed successfully
        String fieldValue = escapeFieldValue(pFieldValue);

        // Wrap it in quotes if it has spaces or tabs, else use it as-is
        if (fieldValue.contains(" ") || fieldValue.contains("\t")) {
            fieldValue = "\"" + fieldValue + "\"";
        }

        return fieldValue;
    }

    /**
     * Errors are logged, not thrown, and the finally block closes the writer even when the footer
     * write fails.
     */
    public void finalizeFile() {
        try {
            mWriter.write("MENU CUSTOM FILE EXIT_ORACLE_APPLICATIONS");
            mWriter.newLine();

            mWriter.write("USER_EXIT CHOICE OK");
            mWriter.newLine();
        } catch (IOException ie) {
            LOG.logSevere("finalizeFile", "Failed to write playback script footer", ie);

        } finally {
            try {
                mWriter.close();
            } catch (IOException ie) {
                LOG.logSevere("finalizeFile", "Failed to close playback script writer", ie);
            }
        }
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again; for example a"b becomes a\"b, and the literal text CHR(10) becomes \n.
     */
    private String escapeFieldValue(String pValue) {
        String result;

        if (FlexCommonUtils.isEmpty(pValue)) {
            // Empty values are written as an empty quoted string
            result = "\"\"";
        } else {
            // We need to escape backslashes, tabs, newLines and quotes.
            result = pValue.replace("\\", "\\\\")
                    .replace("CHR(10)", "\\n")
                    .replace("CHR(9)", "\\t")
                    .replace("\n", "\\n")
                    .replace("\t", "\\t")
                    .replace("\"", "\\\"");
        }

        return result;
    }

}
