/*
 * Interface that adds no members to StreamCallback.
 */
package prirono;

public interface ReadableTrailers extends StreamCallback{
	
}
