/*
 * Holds static helpers for wall-clock and monotonic time, stack-trace text, process exit, and
 * bounding waits.
 */
package prirono;

import java.io.PrintWriter;
import java.io.StringWriter;

import prirono.io.CharBuilder;

/**
 * The engine's clock and process helpers.
 */
public final class OctoClock {
    private OctoClock() {
    }

    public static long systemMillis() {
        return System.currentTimeMillis();
    }

    /** Milliseconds of a monotonic clock. */
    public static long nowMillis() {
        // nanoTime is monotonic but has no fixed origin, so these values are only good for
        // measuring intervals.
        return System.nanoTime() / 1000000L;
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static void print(CharBuilder builder, Throwable t) {
        builder.appendString(stackTraceOf(t));
    }

    public static void exit(int code) {
        System.exit(code);
    }

    /** A wait in milliseconds: never below 1. */
    public static long checkPositive(long millis) {
        // For example, 0 or -5 gives 1, while 250 is kept as it is.
        return millis < 1 ? 1 : millis;
    }
}
