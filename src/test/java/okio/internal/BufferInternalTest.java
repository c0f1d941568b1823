/*
 * Tests okio's internal helpers directly by asserting their results on small inputs. It covers
 * line reading that drops CR LF or LF, hex digit parsing, counting UTF-16 chars in UTF-8 bytes,
 * writing a ByteString slice to a Buffer, and finding which segment of a snapshot holds an offset.
 */
package okio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import okio.Buffer;
import okio.ByteString;
import okio.SegmentedByteString;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BufferInternalTest {

    @Test
    public void readUtf8LineDropsCrLfAndLf() throws Exception {
        Buffer buffer = new Buffer().writeUtf8("打印\r\nnext\nlast");
        // The helper gets the newline's index, and the expected result also has the CR before it
        // removed.
        assertEquals("打印", BufferUtils.readUtf8Line(buffer, buffer.indexOf((byte) '\n')));
        // This line ends in a bare LF, so only that byte is dropped.
        assertEquals("next", BufferUtils.readUtf8Line(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("last", buffer.readUtf8());
        assertEquals('a', (char) BufferUtils.getHexDigitBytes()[10]);
    }

    @Test
    public void hexDigitsAndUtf8CharIndex() {
        assertEquals(11, CodecUtils.hexDigitToInt('B'));
        assertEquals(7, CodecUtils.hexDigitToInt('7'));
        assertThrows(IllegalArgumentException.class, () -> CodecUtils.hexDigitToInt('g'));
        byte[] bytes = "a€😀b".getBytes(StandardCharsets.UTF_8);
        // a (1 char), € (1 char), 😀 (a surrogate pair) come before b.
        assertEquals(4, CodecUtils.utf8Chars(bytes, 3));
        // The count of 5 runs past this two-byte array, and the helper answers -1.
        assertEquals(-1, CodecUtils.utf8Chars(new byte[] {'a', 1}, 5));
    }

    @Test
    public void writeFromAndSegmentForOffset() {
        Buffer out = new Buffer();
        // Offset 1 and count 3 select "ell" out of "hello".
        CodecUtils.writeFrom(ByteString.encodeUtf8("hello"), out, 1, 3);
        assertEquals("ell", out.readUtf8());

        Buffer big = new Buffer().write(new byte[10000]);
        SegmentedByteString snapshot = (SegmentedByteString) big.snapshot();
        assertEquals(0, SegmentKt.segmentForOffset(snapshot, 8191));
        // Offsets 8191 and 8192 fall in different segments, so the first segment holds 8192 of the
        // 10000 bytes.
        assertEquals(1, SegmentKt.segmentForOffset(snapshot, 8192));
    }
}
