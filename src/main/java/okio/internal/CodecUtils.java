/*
 * Hex-digit and UTF-8 helpers for okio: public entry points forward to private parsers. Hex
 * characters map to the values 0–15, and a UTF-8 scanner turns a code point index into a UTF-16
 * char offset. The scanner walks the byte array once, decoding 1- to 4-byte sequences and counting
 * code points and chars in step, and it returns -1 on malformed bytes or disallowed control
 * characters. The only shared state is the static lowercase hex char table.
 */
package okio.internal;

import okio.Buffer;
import okio.ByteString;

public final class CodecUtils {
    private static final char[] HEX_DIGIT_CHARS;

    static {
        // Lowercase only. getHexDigitChars returns this array itself, so writing into the returned
        // array changes it for every caller.
        HEX_DIGIT_CHARS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    }

    public static final int hexDigitToInt(char c) {
        return parseHexDigit(c);
    }

    public static final int utf8Chars(byte[] bytes, int codePointIndex) {
        return utf8CharIndex(bytes, codePointIndex);
    }

    public static final void writeFrom(ByteString byteString, Buffer buffer, int offset, int byteCount) {
        // offset and byteCount select a range of the ByteString's own data, not of the buffer.
        buffer.write(byteString.getData$okio(), offset, byteCount);
    }

    public static final char[] getHexDigitChars() {
        return HEX_DIGIT_CHARS;
    }


    /**
     * Both letter cases are accepted by subtracting the ASCII code of each range's start: 'B'
     * gives 66 - 65 + 10 = 11, and '7' gives 55 - 48 = 7.
     */
    private static final int parseHexDigit(char c) {
        if ('0' <= c && '9' >= c) {
            return c - 48;
        }
        if ('a' <= c && 'f' >= c) {
            return c - 97 + 10;
        }
        if ('A' <= c && 'F' >= c) {
            return c - 65 + 10;
        } else {
            // Any other char, such as a space or 'g', throws instead of returning a sentinel.
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
    }

    /**
     * Returns the number of UTF-16 chars before the code point at {@code codePointIndex},
     * or -1 when the bytes are malformed or contain unexpected control characters.
     */
    private static final int utf8CharIndex(byte[] bytes, int codePointIndex)
    {
        // charCount counts UTF-16 chars and codePointCount counts decoded code points. Both
        // advance together, so the answer is ready as soon as codePointCount reaches
        // codePointIndex.
        int length = bytes.length;
        int pos = 0;
        int charCount = 0;
        int codePointCount = 0;
        while (pos < length) {
            byte lead = bytes[pos];
            int charsPerCodePoint = 1;
            if (lead >= 0) {
                // run of single-byte code points
                int nextCount = codePointCount + 1;
                // The index check comes before validation, so a bad byte at the requested position
                // still yields an offset; only the code points before it must be valid.
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                // Rejects C0 controls other than line feed and carriage return, and also DEL, so a
                // tab (9) anywhere before the index makes the result -1.
                if (lead != 10 && lead != 13 && (lead >= 0 && 31 >= lead || 127 <= lead && 159 >= lead)
                        || lead == 65533) {
                    return -1;
                }
                pos++;
                int chars = charCount + (lead < 65536 ? 1 : 2);
                int count;
                // Consumes consecutive ASCII bytes without going back to the outer dispatch, and
                // breaks at the end of input or at the first byte with its high bit set (negative
                // as a Java byte).
                while (true) {
                    count = nextCount;
                    if (pos >= length || bytes[pos] < 0) {
                        break;
                    }
                    int nextPos = pos + 1;
                    byte next = bytes[pos];
                    nextCount = count + 1;
                    if (count == codePointIndex) {
                        return chars;
                    }
                    if (next != 10 && next != 13 && (next >= 0 && 31 >= next || 127 <= next && 159 >= next)
                            || next == 65533) {
                        return -1;
                    }
                    chars += next < 65536 ? 1 : 2;
                    pos = nextPos;
                }
                codePointCount = count;
                charCount = chars;
                continue;
            }
            int nextCount;
            // An arithmetic shift of the signed lead byte gives -2 exactly when its top bits are
            // 110, which marks a two-byte sequence. The tests below shift by 4 and by 3 to match
            // 1110 and 11110.
            if (lead >> 5 == -2) {
                // two-byte sequence
                int end = pos + 1;
                // A sequence cut off by the end of the array, like every malformed case below,
                // returns the current offset if it sits at the requested index and -1 otherwise.
                if (length <= end) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte first = bytes[pos];
                byte second = bytes[end];
                if ((second & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = second ^ 0xf80 ^ first << 6;
                // A value under 128 is an overlong encoding of an ASCII char.
                if (codePoint < 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                // In this width the filter catches the C1 controls 128–159: bytes C2 85 decode to
                // 133 and give -1.
                if (codePoint != 10 && codePoint != 13
                        && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint)
                        || codePoint == 65533) {
                    return -1;
                }
                if (codePoint >= 65536) {
                    charsPerCodePoint = 2;
                }
                charCount += charsPerCodePoint;
                pos += 2;
            } else if (lead >> 4 == -2) {
                // three-byte sequence
                int end = pos + 2;
                if (length <= end) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte first = bytes[pos];
                byte second = bytes[pos + 1];
                if ((second & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[end];
                if ((third & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                // For E2 82 AC this yields 8364 (U+20AC), which takes one UTF-16 char.
                int codePoint = third ^ 0xfffe1f80 ^ second << 6 ^ first << 12;
                // A value below 2048 would fit in two bytes, so this is an overlong form.
                if (codePoint < 2048) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                // Surrogate values 0xD800–0xDFFF are not valid code points when encoded directly.
                if (55296 <= codePoint && 57343 >= codePoint) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13
                        && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint)
                        || codePoint == 65533) {
                    return -1;
                }
                if (codePoint >= 65536) {
                    charsPerCodePoint = 2;
                }
                charCount += charsPerCodePoint;
                pos += 3;
            } else {
                // Any lead byte that is not 0xxxxxxx, 110xxxxx, 1110xxxx or 11110xxx, such as a
                // stray continuation byte, is malformed.
                if (lead >> 3 != -2) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                // four-byte sequence
                int end = pos + 3;
                if (length <= end) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte first = bytes[pos];
                byte second = bytes[pos + 1];
                if ((second & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[pos + 2];
                if ((third & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte fourth = bytes[end];
                if ((fourth & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = fourth ^ 0x381f80 ^ third << 6 ^ second << 12 ^ first << 18;
                // Values above 1114111 (U+10FFFF) lie outside Unicode.
                if (codePoint > 1114111) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                if (55296 <= codePoint && 57343 >= codePoint) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                // A four-byte form must encode at least 65536; smaller values are overlong.
                if (codePoint < 65536) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13
                        && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint)
                        || codePoint == 65533) {
                    return -1;
                }
                // Four-byte code points need a surrogate pair: F0 9F 98 80 adds 2 to charCount
                // while codePointCount rises by 1.
                if (codePoint >= 65536) {
                    charsPerCodePoint = 2;
                }
                charCount += charsPerCodePoint;
                pos += 4;
            }
            codePointCount = nextCount;
        }
        // When codePointIndex is negative or at least the number of code points, the scan runs to
        // the end and returns the total char count. For "a€b", index 2 returns 2 and index 9
        // returns 3.
        return charCount;
    }
}
