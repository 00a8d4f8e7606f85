package prirono;

/**
 * Source of timestamps as a long.
 */
public interface TimeSource2 {
    long getTimestamp();
}
