/*
 * Contract for object-to-object maps, joining iteration with lookup and offering one shared empty
 * map.
 */
package prirono.collections;

public interface ObjectMap extends RunnableIterable, Lookup
{
	public final static ObjectMap EMPTY = EmptyMapBase.EMPTY_MAP;

  EntryIterator entryIterator();

	EntryIterator entryIterable();

	@Override
  Object get(Object k);
}
