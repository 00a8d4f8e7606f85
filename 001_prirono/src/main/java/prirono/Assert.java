/*
 * Assertion helpers: checkSoft logs a failure and lets execution continue, check logs and then
 * throws InternalRuntimeException, and the two null checks throw NullPointerException, with or
 * without a message.
 */
package prirono;

public final class Assert {
    public static void checkSoft(boolean condition, String site) {
        if (!condition) {
            EngineLog.logError(site, "Assertion failed", "assert");
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void requireNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void check(boolean condition, String site) {
        if (!condition) {
            // The exception is logged before it is thrown, so the failure is recorded even if a
            // caller catches it.
            InternalRuntimeException err = new InternalRuntimeException(site);
            EngineLog.logError(err, "Assertion failed", "assert");
            throw err;
        }
    }
}
