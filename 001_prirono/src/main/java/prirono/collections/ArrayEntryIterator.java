/*
 * Walks an array of keys and pairs each one with its value, fetched from a Lookup on demand at
 * each step.
 */
package prirono.collections;

public final class ArrayEntryIterator extends ArrayIterator implements EntryIterator
{
  final Lookup map;

	public ArrayEntryIterator(final Object[] items_, final Lookup map_)
	{
		super(items_);
		this.map = map_;
	}

	@Override public Object nextValue()
	{
		return this.map.get(nextKey());
	}

	@Override public Object currentValue()
	{
		return this.map.get(lastItem());
	}
}
