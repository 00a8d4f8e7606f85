/*
 * An unchecked exception type with no fields or added behaviour.
 */
package prirono.io;

public final class ParseStateException extends RuntimeException {
}
