/*
 * Forward iterator over a fixed array. A cursor starts at zero, and nextKey returns the item at
 * the cursor and then advances it. lastItem rereads the item just returned. total reports the full
 * array length, not the number of items left.
 */
package prirono.collections;

public class ArrayIterator implements KeyIterator
{
  /**
   * Position of the next item to return; it equals the number of items already returned.
   */
  private int index;
	private final Object[] items;

	@Override public final boolean hasNext()
	{
		return this.index < this.items.length;
	}

	public ArrayIterator(final Object[] items_)
	{
		super();
		this.items = items_;
		this.index = 0;
	}

	@Override public final Object nextKey()
	{
		return this.items[this.index++];
	}

	public final Object lastItem()
	{
		return this.items[this.index-1];
	}

	@Override public final int total()
	{
		return this.items.length;
	}
}
