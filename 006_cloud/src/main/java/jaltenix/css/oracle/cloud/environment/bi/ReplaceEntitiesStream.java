package jaltenix.css.oracle.cloud.environment.bi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Rewrites entity references in the decoded report XML that an XML parser would reject. HTML
 * entities found in report data, such as "&amp;nbsp;", become numeric references ("&amp;#160;"),
 * and an ampersand that starts no reference becomes "&amp;amp;". The five XML entities and numeric
 * references pass unchanged.
 */
public class ReplaceEntitiesStream extends InputStream {

    /**
     * Longest entity name looked at; a longer run is not a reference.
     */
    private static final int MAX_NAME_LENGTH = 10;
    private static final Map<String, Integer> HTML_ENTITIES = Map.ofEntries(
            Map.entry("nbsp", 160), Map.entry("copy", 169), Map.entry("reg", 174), Map.entry("deg", 176),
            Map.entry("middot", 183), Map.entry("ndash", 8211), Map.entry("mdash", 8212), Map.entry("lsquo", 8216),
            Map.entry("rsquo", 8217), Map.entry("ldquo", 8220), Map.entry("rdquo", 8221), Map.entry("bull", 8226),
            Map.entry("hellip", 8230), Map.entry("euro", 8364), Map.entry("trade", 8482));
    private static final Map<String, Boolean> XML_ENTITIES = Map.of("amp", true, "lt", true, "gt", true, "quot", true, "apos", true);

    private final InputStream mInputStream;
    private byte[] mPending = new byte[0];
    private int mPendingPos = 0;
    /**
     * A byte read ahead that ended an entity name without being part of it.
     */
    private int mPushedBack = -2;

    public ReplaceEntitiesStream(InputStream pInputStream) {
        mInputStream = pInputStream;
    }

    private int readSource() throws IOException {
        if (mPushedBack != -2) {
            int b = mPushedBack;
            mPushedBack = -2;
            return b;
        }
        return mInputStream.read();
    }

    @Override
    public int read() throws IOException {
        if (mPendingPos < mPending.length) {
            return mPending[mPendingPos++] & 0xFF;
        }
        int b = readSource();
        if (b != '&') {
            return b;
        }
        StringBuilder name = new StringBuilder();
        int next = readSource();
        while (next != -1 && next != ';' && name.length() < MAX_NAME_LENGTH
                && ((next < 0x80 && Character.isLetterOrDigit(next)) || next == '#')) {
            name.append((char) next);
            next = readSource();
        }
        String replacement;
        if (next == ';' && (XML_ENTITIES.containsKey(name.toString()) || isNumericReference(name))) {
            replacement = "&" + name + ";";
        } else if (next == ';' && HTML_ENTITIES.containsKey(name.toString())) {
            replacement = "&#" + HTML_ENTITIES.get(name.toString()) + ";";
        } else {
            // Not a reference: the ampersand is escaped and what was read after it is kept.
            replacement = "&amp;" + name;
            if (next != -1) {
                mPushedBack = next;
            }
        }
        mPending = replacement.getBytes(StandardCharsets.US_ASCII);
        mPendingPos = 0;
        return mPending[mPendingPos++] & 0xFF;
    }

    private static boolean isNumericReference(CharSequence pName) {
        String name = pName.toString();
        if (name.startsWith("#x") || name.startsWith("#X")) {
            return name.length() > 2 && name.substring(2).chars().allMatch(c -> Character.digit(c, 16) >= 0);
        }
        return name.startsWith("#") && name.length() > 1 && name.substring(1).chars().allMatch(Character::isDigit);
    }

    @Override
    public void close() throws IOException {
        mInputStream.close();
    }
}
