package prirono.xml;

/**
 * Holds no state; only its identity is used, through ParseContext.placeholder.
 */
public final class Placeholder {
}
