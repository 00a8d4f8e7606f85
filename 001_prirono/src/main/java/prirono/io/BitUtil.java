package prirono.io;

/**
 * A set of utility operations for common bit operations in ints and longs.
 */
public final class BitUtil {
    /**
     * Returns the index of the highest set bit in the number, or -1 if the
     * number is zero.
     */
    public static int highestBitIndex(int i) {
        // Zero has no set bit, so it is handled first; the halving steps below would otherwise
        // report index 0.
        if (i == 0)
            return -1;
        int n = 0;
        // Binary search on the leading zeros: each step that finds the top part empty counts those
        // bits and shifts them out. For 1 the steps add 16, 8, 4, 2 and 1, giving 31 - 31 = 0.
        if ((0xffff0000 & i) == 0) {
            n += 16;
            i <<= 16;
        }
        if ((0xff000000 & i) == 0) {
            n += 8;
            i <<= 8;
        }
        if ((0xf0000000 & i) == 0) {
            n += 4;
            i <<= 4;
        }
        if ((0xc0000000 & i) == 0) {
            n += 2;
            i <<= 2;
        }
        if ((0x80000000 & i) == 0)
            n++;
        return 31 - n;
    }

    /**
     * Returns the index of the highest set bit in the number, or -1 if the
     * number is zero.
     */
    public static int highestBitIndex(long i) {
        if (i == 0)
            return -1;
        // With an empty high word the low word alone decides the index.
        if ((0xffffffff00000000l & i) == 0)
            return highestBitIndex((int) i);
        // The high word's index is in 0..31, so OR with 0x20 adds 32 without a carry.
        return highestBitIndex((int) (i >>> 32)) | 0x20;
    }
    
    /** Zigzag-encodes a long: shifts it one bit left and inverts all bits if it was negative. */
    public static long shiftLeftSigned(long r) {
        // Maps 0, -1, 1, -2 to 0, 1, 2, 3, so small magnitudes of either sign stay small.
        return r < 0 ? ~(r << 1) : r << 1;
    }
}
