/*
 * Unchecked exception with no message and no members beyond RuntimeException.
 */
package prirono;

public final class UnsupportedOperationError extends RuntimeException
{
}
