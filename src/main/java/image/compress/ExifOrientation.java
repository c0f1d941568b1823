/*
 * Works out how far a JPEG must be turned from its EXIF orientation tag. readOrientation walks the
 * JPEG segments until it finds an Exif APP1 block. parseTiff then reads that block's first
 * directory for the orientation tag, using read to decode integers in either byte order.
 * getRotation maps the tag to degrees. Any read error, or out-of-range offset in a malformed
 * block, ends as orientation 0.
 */
package image.compress;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 JPEG 的 EXIF 方向. The stream passed in is read up to the EXIF block and then closed; an
 * image without EXIF (or not a JPEG) counts as upright.
 */
enum ExifOrientation {
    /**
     * The only constant, so the enum is used as a single shared instance.
     */
    SINGLE;

    private static final int TAG_ORIENTATION = 0x0112;

    /**
     * Reading consumes and closes the stream, so decoding the image afterwards needs a new stream
     * from openStream.
     */
    boolean needsRotation(InputStream in) {
        return getRotation(in) != 0;
    }

    /**
     * 顺时针旋转角度: 0, 90, 180 or 270.
     */
    int getRotation(InputStream in) {
        // Only these three tag values map to a turn. Every other value, including mirrored
        // orientations and a missing tag, gives 0.
        switch (readOrientation(in)) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    private int readOrientation(InputStream stream) {
        if (stream == null) {
            return 0;
        }
        try (DataInputStream in = new DataInputStream(stream)) {
            // A stream that does not begin with the JPEG start-of-image marker is treated as
            // upright.
            if (in.readUnsignedShort() != 0xFFD8) {
                return 0;
            }
            while (true) {
                int marker = in.readUnsignedByte();
                if (marker != 0xFF) {
                    return 0;
                }
                int type = in.readUnsignedByte();
                // Extra 0xFF fill bytes before a marker type are skipped.
                while (type == 0xFF) {
                    type = in.readUnsignedByte();
                }
                // 图像数据或结束, no EXIF before it
                if (type == 0xDA || type == 0xD9) {
                    return 0;
                }
                // The stored length counts its own two bytes, so 2 is taken off to get the payload
                // size. A smaller value means a corrupt header.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return 0;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                // The Exif header is six bytes, and the TIFF header behind it is eight more, so
                // anything not over 14 bytes cannot hold a directory.
                if (type == 0xE1 && length > 14 && segment[0] == 'E' && segment[1] == 'x'
                        && segment[2] == 'i' && segment[3] == 'f' && segment[4] == 0 && segment[5] == 0) {
                    return parseTiff(segment, 6);
                }
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    // TIFF header at start: byte order, 42, offset of IFD0; IFD0 entries are 12 bytes each.
    private int parseTiff(byte[] data, int start) {
        boolean little = data[start] == 'I' && data[start + 1] == 'I';
        if (!little && !(data[start] == 'M' && data[start + 1] == 'M')) {
            return 0;
        }
        // The directory offset is relative to the TIFF header start, not to the segment. Its
        // 2-byte entry count comes first, and 12-byte entries follow.
        int ifd = start + (int) read(data, start + 4, 4, little);
        int count = (int) read(data, ifd, 2, little);
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            if (read(data, entry, 2, little) == TAG_ORIENTATION) {
                // An entry holds tag (2), type (2), count (4) and value (4) bytes. The orientation
                // is a short in the first two bytes of the value field.
                return (int) read(data, entry + 8, 2, little);
            }
        }
        return 0;
    }

    private long read(byte[] data, int offset, int size, boolean little) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Little-endian reads the bytes from the last to the first. For example, {0x2A, 0x00}
            // little-endian takes 0x00 and then 0x2A, giving 42; big-endian would give 0x2A00.
            int b = data[offset + (little ? size - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
