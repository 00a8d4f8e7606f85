/*
 * Small integer helpers and a source of random longs.
 */
package prirono.io;

public final class MathUtil {
    public static int min3(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    /** Divides, rounding up. */
    public static int divCeil(int a, int b) {
        // Expects a positive b. For example, 7 and 2 give (7+1)/2 = 4.
        return (a + b - 1) / b;
    }

    public static long randomBits() {
        return DataUtil.random.nextLong();
    }
}
