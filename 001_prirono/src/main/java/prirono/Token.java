package prirono;

/**
 * Marker interface.
 *
 */
public interface Token {
	// empty
}
