/*
 * Minimal forward iterator over keys: a test for more, a step returning the next key, and a total
 * count.
 */
package prirono.collections;

public interface KeyIterator
{
	  boolean hasNext();
	  Object nextKey();
	  int total();
}
