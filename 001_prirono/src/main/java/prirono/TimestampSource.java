package prirono;

/**
 * Source of timestamps as a long.
 */
public interface TimestampSource {
    /**
     * The unit of the value is left to the implementation.
     */
    long getTimestamp();
}
