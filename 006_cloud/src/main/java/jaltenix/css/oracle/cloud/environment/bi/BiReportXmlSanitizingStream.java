package jaltenix.css.oracle.cloud.environment.bi;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops the control characters that XML 1.0 forbids (everything below 0x20 except tab, line feed
 * and carriage return) from the decoded report XML, so report data holding such characters does
 * not stop the parse. In UTF-8 these are single bytes that never occur inside a multi-byte
 * character, so filtering bytes is safe.
 */
public class BiReportXmlSanitizingStream extends FilterInputStream {

    public BiReportXmlSanitizingStream(InputStream pInputStream) {
        super(pInputStream);
    }

    private static boolean isAllowed(int pByte) {
        return pByte >= 0x20 || pByte == '\t' || pByte == '\n' || pByte == '\r';
    }

    @Override
    public int read() throws IOException {
        int b;
        do {
            b = super.read();
        } while (b != -1 && !isAllowed(b));
        return b;
    }

    @Override
    public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
        while (true) {
            int count = super.read(pBuffer, pOffset, pLength);
            if (count <= 0) {
                return count;
            }
            int kept = 0;
            for (int i = 0; i < count; i++) {
                byte b = pBuffer[pOffset + i];
                if (isAllowed(b & 0xFF)) {
                    pBuffer[pOffset + kept++] = b;
                }
            }
            // A chunk made only of dropped bytes reads on, since 0 would look like no progress.
            if (kept > 0) {
                return kept;
            }
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
