/*
 * Keeps a set of objects as the keys of an ObjectHashMap, storing the same empty string as every
 * value. Membership, size, iteration, arrays, hashCode and equals all go straight to the map, so
 * two sets are equal when their maps hold the same keys.
 */
package prirono.collections;

import prirono.ChannelHandler;

public final class ObjectSet implements ObjectCollection, ChannelHandler
{
	private final ObjectHashMap map;

	public ObjectSet(final int capacity_)
	{
		super();
		this.map = new ObjectHashMap(capacity_);
	}

	public ObjectSet()
	{
		super();
		this.map = new ObjectHashMap();
	}

	/**
	 * Returns true if at least one item was new; the |= makes sure every item is still added.
	 */
	@Override
	public boolean addAll(final RunnableIterable other_)
	{
		boolean changed = false;
		final KeyIterator itr = other_.iterator();
		while(itr.hasNext())
		{
			final Object item = itr.nextKey();
			changed |= add(item);
		}
		return changed;
	}

	@Override
	public boolean add(final Object value_)
	{
		// The stored value is never null, so a null result from put means the key was new, and the
		// call returns true.
		return this.map.put(value_, "")==null;
	}

  public boolean removeKey(final Object value_)
	{
		// Because every stored value is the non-null empty string, a non-null result means the key
		// was present and has now been removed.
		return this.map.remove(value_)!=null;
	}

	@Override
	public boolean isEmpty()
	{
		return this.map.isEmpty();
	}

	public Cursorable iterable()
	{
		return this.map.getLastEntry();
	}

	@Override
	public KeyIterator iterator()
	{
		return iterable();
	}

	@Override
	public boolean containsKey(final Object key_)
	{
		return this.map.containsKey(key_);
	}

	@Override
	public int fillArray(final Object[] target)
	{
		return this.map.copyKeys(target, 0);
	}

	@Override
	public Object[] toArray()
	{
		return this.map.toArray();
	}

	@Override
	public int size()
	{
		return this.map.size();
	}

	@Override
	public int hashCode()
	{
		return this.map.hashCode();
	}

	@Override
  public boolean equals(final Object o_)
	{
		return !(o_ instanceof ObjectSet)
			     ? false
			     : this.map.equals(((ObjectSet)o_).map);
	}

  @Override
  public Object first()
  {
    return this.map.first();
  }
}
