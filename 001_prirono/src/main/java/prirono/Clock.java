package prirono;

/**
 * An interface for getting the time.
 *
 */
public interface Clock {
	/**
	 * Provide the time.
	 *
	 * @return The time.
	 */
	long getTime();
}
