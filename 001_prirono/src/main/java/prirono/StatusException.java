/*
 * Base runtime exception whose errorCodeOf returns 5 for any throwable, ignoring its argument.
 */
package prirono;

public abstract class StatusException extends RuntimeException {
    public static int errorCodeOf(Throwable e) {
        return 5;
    }
}
