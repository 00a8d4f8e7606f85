/*
 * Declares no members and joins ConnectedSocket and ReadableTrailers into one type.
 */
package prirono;

public interface Connection extends ConnectedSocket, ReadableTrailers {

}
