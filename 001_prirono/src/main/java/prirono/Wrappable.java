package prirono;

/**
 * An object that the platform can wrap.
 */
public interface Wrappable {
}
