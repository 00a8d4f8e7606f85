/*
 * Declares no members and joins ExtendedHandler and Tag into one type.
 */
package prirono;

public interface CombinedStream extends ExtendedHandler, Tag {

}
