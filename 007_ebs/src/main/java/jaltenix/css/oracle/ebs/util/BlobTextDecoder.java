package jaltenix.css.oracle.ebs.util;

import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes of a BLOB column into the text value placed in a row map.
 */
public final class BlobTextDecoder {

    private BlobTextDecoder() {
    }

    /**
     * Reads the bytes as UTF-8 text; null stays null.
     */
    public static String decode(byte[] pData) {
        return pData == null ? null : new String(pData, StandardCharsets.UTF_8);
    }
}
