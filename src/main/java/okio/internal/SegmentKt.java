package okio.internal;

import okio.SegmentedByteString;

public final class SegmentKt {
    /**
     * Returns the index of the segment that holds the byte at {@code offset}.
     */
    public static final int segmentForOffset(SegmentedByteString byteString, int offset) {
        // A miss returns the encoded insertion point, which ~i turns back into an index, so -2
        // becomes 1.
        int i = binarySearch(byteString.getDirectory$okio(), offset + 1, 0, byteString.getSegments$okio().length);
        return i < 0 ? ~i : i;
    }

    /**
     * Searches {@code [start, end)}; returns the index of {@code value} or {@code -(insertionPoint) - 1}.
     */
    public static final int binarySearch(int[] array, int value, int start, int end) {
        // Requires the range to be sorted ascending, and with duplicates any matching index may be
        // returned.
        int fromIndex = start;
        int toIndex = end - 1;
        while (fromIndex <= toIndex) {
            // The unsigned shift halves the sum correctly even when the addition overflows int.
            int mid = fromIndex + toIndex >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                fromIndex = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid;
                }
                toIndex = mid - 1;
            }
        }
        return -fromIndex - 1;
    }
}
