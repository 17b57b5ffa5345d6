/*
 * Finds which segment of a SegmentedByteString holds a byte position, using a binary search over
 * its directory.
 */
package app.io.util;

import kotlin.jvm.internal.Intrinsics;

import okio.SegmentedByteString;

public abstract class SegmentSearch {
    public static final int binarySearchInts(int[] values, int value, int low, int toIndex) {
        Intrinsics.checkParameterIsNotNull(values, "$this$binarySearch");
        int mid;
        int high = toIndex - 1;
        while (true) {
            if (low <= high) {
                mid = (low + high) >>> 1;
                int midValue = values[mid];
                if (midValue < value) {
                    low = mid + 1;
                } else if (midValue <= value) {
                    break;
                } else {
                    high = mid - 1;
                }
            } else {
                // On a miss this returns -(insertion point) - 1, so a negative result always marks
                // absence.
                return -low - 1;
            }
        }
        return mid;
    }

    public static final int findSegmentIndex(SegmentedByteString byteString, int pos) {
        Intrinsics.checkParameterIsNotNull(byteString, "$this$segment");
        // Searches for pos + 1 among the first segments-length directory entries; with entries 3
        // and 7, pos 2 finds index 0, while pos 3 misses and ~(-2) gives segment 1.
        int index = binarySearchInts(byteString.getDirectory$okio(), pos + 1, 0, byteString.getSegments$okio().length);
        return index < 0 ? ~index : index;
    }
}
