package prirono.xml;

/**
 * Holds no state; only its identity is used, through Context2.placeholder.
 */
public final class Placeholder {
}
