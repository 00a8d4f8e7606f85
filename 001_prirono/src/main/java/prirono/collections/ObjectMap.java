package prirono.collections;

public interface ObjectMap extends RunnableIterable, Lookup
{
	/**
	 * Shared empty map that simplify returns when nothing is stored.
	 */
	public final static ObjectMap EMPTY = EmptyObjectMap.EMPTY;

  EntryIterator entryIterator();

	EntryIterator entryIterable();

	@Override
  Object get(Object k);
}
