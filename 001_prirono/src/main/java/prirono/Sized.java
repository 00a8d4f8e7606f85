package prirono;

/**
 * {@link Sized}s are {@link Object}s that have a size.
 *
 */
public interface Sized {

	/**
	 * Provide the size of this object.
	 *
	 * @return The size of this object.
	 */
	int size();
}
