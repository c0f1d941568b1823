/*
 * Line-reading and hex helpers for okio buffers. readUtf8Line drops an optional carriage return
 * before the newline and consumes the terminator, and getHexDigitBytes returns the one shared
 * lowercase hex byte table.
 */
package okio.internal;

import okio.Buffer;

public final class BufferUtils {
    private static final byte[] HEX_DIGIT_BYTES;

    static {
        HEX_DIGIT_BYTES = okio._JvmPlatformKt.asUtf8ToByteArray("0123456789abcdef");
    }

    /**
     * Reads a line whose newline is at {@code newline}, dropping a trailing '\r', then skips the line terminator.
     */
    public static final String readUtf8Line(Buffer buffer, long newline) throws java.io.EOFException {
        long skipCount;
        String result;
        // The newline > 0 guard keeps getByte off index -1. For "ab\r\n" with newline 3, index 2
        // holds '\r', so "ab" is read and 2 bytes are skipped.
        if (newline > 0L) {
            long index = newline - 1L;
            if (buffer.getByte(index) == (byte)13) {
                result = buffer.readUtf8(index);
                skipCount = 2L;
            } else {
                result = buffer.readUtf8(newline);
                skipCount = 1L;
            }
        } else {
            result = buffer.readUtf8(newline);
            skipCount = 1L;
        }
        buffer.skip(skipCount);
        return result;
    }

    public static final byte[] getHexDigitBytes() {
        return HEX_DIGIT_BYTES;
    }
}
