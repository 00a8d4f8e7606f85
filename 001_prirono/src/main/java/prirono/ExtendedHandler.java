/*
 * Marker interface that adds no members beyond what Connection declares.
 */
package prirono;

public abstract interface ExtendedHandler extends Connection {
}
