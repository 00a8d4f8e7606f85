package prirono;

/**
 * The time and stack setting that log entries take when they are made.
 */
public interface LogKeeper {
    long getTime();

    boolean isDone();

    long currentTime();
}
