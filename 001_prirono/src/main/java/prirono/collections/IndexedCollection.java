/*
 * Iterable collection that also offers positional reads: the first element and the element at an
 * index.
 */
package prirono.collections;

public interface IndexedCollection extends RunnableIterable
{
  Object peekFirst();
	Object getAt(int idx_);
}
