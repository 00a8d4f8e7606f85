/*
 * Shared empty object arrays and small array helpers that compare, hash and sort, each built on
 * java.util.Arrays, with an Ordering adapted as a comparator for sorting.
 */
package prirono.io;

import java.util.Arrays;

import prirono.collections.Ordering;

/** Shared empty arrays and array helpers. */
public final class ByteConstants {
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    /**
     * An alias for the same instance, not a second array.
     */
    public static final Object[] EMPTY_ARRAY = EMPTY_OBJECT_ARRAY;

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** True if the first len bytes of a equal those of prefix. */
    public static boolean regionMatches(byte[] a, byte[] prefix, int len) {
        // If len exceeds either array the result is false rather than an index error; a len of 0
        // gives true.
        if (a.length < len || prefix.length < len) return false;
        for (int i = 0; i < len; i++) {
            if (a[i] != prefix[i]) return false;
        }
        return true;
    }

    public static int hashOf(String[] parts) {
        return Arrays.hashCode(parts);
    }

    public static void sort(Object[] items, Ordering ordering) {
        Arrays.sort(items, ordering::compare);
    }

    /**
     * The argument order is swapped here, and a String[] passes as the Object[] of the other
     * overload.
     */
    public static void sort(Ordering ordering, String[] items) {
        sort(items, ordering);
    }
}
