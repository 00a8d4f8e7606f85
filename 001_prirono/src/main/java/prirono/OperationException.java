/*
 * A checked exception type that declares no fields or constructors of its own.
 */
package prirono;

public final class OperationException extends Exception {
}
