package prirono;

/**
 * Marker interface.
 */
public interface Tag {
}
