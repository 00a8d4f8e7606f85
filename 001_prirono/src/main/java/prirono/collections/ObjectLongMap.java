/*
 * Maps objects to primitive long values with separate chaining, without boxing the values. A fixed
 * default value is returned for missing keys, and null keys go through a private placeholder. put
 * adds new nodes at the head of a chain and grows the table when size reaches capacity times the
 * load factor. Each growth nearly doubles an odd length and relinks the nodes. There is no
 * removal, so size only grows. A running XOR of key hashes serves as hashCode and as a quick
 * reject in equals.
 */
package prirono.collections;

import prirono.io.CharBuilder;

public final class ObjectLongMap 
{
	/**
	 * Here capacity is the table length itself, not an entry threshold; the load factor is applied
	 * against it in put.
	 */
	private int capacity;
	private final float loadFactor;

	volatile int size = 0;
	volatile int hashXor = 0x101010;
	/**
	 * Returned by get for a missing key and by put for a new key, so neither call can tell a
	 * missing key from a stored default.
	 */
	private final long defaultValue;

	/** Maps null to this value to allow proper hashing. */
	private static final Object NULL_KEY = new Object();
	volatile ObjectLongEntry[] table;

	public ObjectLongMap(final long defaultValue, final int capacity, final float loadFactor)
	{
		super();
		this.capacity = Math.max(capacity, 1);
		this.loadFactor = loadFactor;
		this.defaultValue = defaultValue;
		this.table = new ObjectLongEntry[this.capacity];
	}

	public int size()
	{
		return this.size;
	}

	@Override
	public int hashCode()
	{
		return this.hashXor;
	}

	/**
	 * Target needs size free slots from offset on; the return value is size, not the end offset.
	 */
	public int copyKeys(final Object[] target, int offset)
	{
		final int targetLength = this.table.length;
		for(int i=0;i<targetLength;i++)
		{
			ObjectLongEntry row = this.table[i];
			while(row != null)
			{
				target[offset] = unmaskNull(row.key);
				row = row.next;
				offset++;
			}
		}
		return this.size;
	}

  public Object[] keysArray()
  {
    Object[] keys = new Object[size];
    copyKeys(keys, 0);
    return keys;
  }

	/**
	 * Follows the same scheme as ObjectHashMap.equals, except that values are compared as longs.
	 */
	@Override
	public boolean equals(Object o_)
	{
		boolean result = false;
		if(o_!=null && o_ instanceof ObjectLongMap)
		{
			if(this==o_)
			{
				result = true;
			}
			else
			{
				final ObjectLongMap o = (ObjectLongMap)o_;
				if(this.hashXor==o.hashXor && this.size==o.size)
				{
					result = true;
					for(int i=0;i<this.table.length;i++)
					{
						ObjectLongEntry tmp = this.table[i];
						while(tmp!=null)
						{
							final int hash_ = tmp.hash;
							final int targetIndex2 = o.indexFor(hash_);
							boolean found = false;
							ObjectLongEntry tmp2 = o.table[targetIndex2];
							while(tmp2!=null)
							{
								if(hash_==tmp2.hash && (tmp.key==tmp2.key || tmp.key.equals(tmp2.key)))
								{
									if(tmp.value==tmp2.value)
									{
										found = true;
									}
									break;
								}
								tmp2 = tmp2.next;
							}
							if(found)
							{
								tmp = tmp.next;
							}
							else
							{
								result = false;
								break;
							}
						}
						if(!result)
						{
							break;
						}
					}
				}
			}
		}
		return result;
	}

	private int indexFor(final int hash_)
	{
		int index = hash_%this.table.length;
		if(index<0)
		{
			index += this.table.length;
		}
		return index;
	}

  public ObjectLongMap(final long defaultValue)
  {
    // 17 buckets with load factor 0.75 give room for 12 keys before the first resize.
    this(defaultValue, 17, 0.75f);
  }

  /**
   * Walks the bucket chain matching by cached hash and then equals; it falls back to defaultValue
   * when the chain runs out.
   */
  public long get(Object key_)
  {
    long result;
    key_ = maskNull(key_);
    final int hash = key_.hashCode();
    final int index = indexFor(hash);
    ObjectLongEntry entry = this.table[index];
    for(;;)
    {
      if(entry==null)
      {
        result = this.defaultValue;
        break;
      }
      if(hash==entry.hash && (key_==entry || key_.equals(entry.key)))
      {
        result = entry.value;
        break;
      }
      entry = entry.next;
    }
    return result;
  }

	public long put(Object key_, final long value_)
	{
    long result;
    key_ = maskNull(key_);
    final int hash = key_.hashCode();
    final int index = indexFor(hash);

    ObjectLongEntry entry = this.table[index];
    for(;;)
    {
      if(entry==null)
      {
        this.table[index] = new ObjectLongEntry(key_, hash, value_, this.table[index]);
        this.hashXor ^= hash;
        this.size++;
        // Example: capacity 17 and load factor 0.75 give 12.75, so the 13th new key triggers
        // resize to 17*2-1 = 33.
        if(this.size>=this.capacity*this.loadFactor)
        {
          resize();
        }
        result = this.defaultValue;
        break;
      }
      if(hash==entry.hash && (key_==entry || key_.equals(entry.key)))
      {
        result = entry.value;
        entry.value = value_;
        break;
      }
      entry = entry.next;
    }
		return result;
	}

	public void resize()
	{
		// Doubling minus one keeps an odd length odd, e.g. 33 becomes 65. Nodes keep their cached
		// hashes, and each is added at the head of its new chain.
		this.capacity = Math.max(2, this.capacity*2-1);
		final ObjectLongEntry[] old = this.table;
		this.table = new ObjectLongEntry[this.capacity];
		for(int oldPos=0;oldPos<old.length;oldPos++)
		{
			ObjectLongEntry currentItem = old[oldPos];
			while(currentItem != null)
			{
				ObjectLongEntry entry = currentItem;
				currentItem = currentItem.next;
				final int targetPos = indexFor(entry.hash);
				entry.next = this.table[targetPos];
				this.table[targetPos] = entry;
			}
		}
	}

  /**
   * Returns a representation of null keys that can be used as keys in this collection.
   * @return
   *     a non-null object that represents the null key of this collection
   */
  private Object maskNull(final Object key_)
  {
    return (key_ == null) ? NULL_KEY : key_;
  }

  /**
   * Returns the original user key.
   * @param maskedKey_
   *     the key returned by {@code maskNull}
   * @return
   *     null if the masked key is for null
   */
  private Object unmaskNull(final Object maskedKey_)
  {
    return (maskedKey_ == NULL_KEY) ? null : maskedKey_;
  }

	@Override
  public String toString()
	{
    final CharBuilder tmp_ = new CharBuilder(this.size*4*2+8);
    final int targetLength = this.table.length;
    if(this.size!=0)
    {
      tmp_.appendCharRaw('{');
      for(int i=0;i<targetLength;i++)
      {
        ObjectLongEntry row = this.table[i];
        while(row != null)
        {
          // The placeholder key is printed as "null" rather than through its own toString.
          if(row.key == NULL_KEY)
          {
            tmp_.appendString("null");
          }
          else
          {
            tmp_.appendString(row.key.toString());
          }
          tmp_.appendCharRaw('=');
          tmp_.appendLong(row.value);
          tmp_.appendCharRaw(',');
          row = row.next;
        }
      }
      // The trailing comma after the last entry is overwritten with the closing brace.
      tmp_.setCharAt(tmp_.length()-1, '}');
      return tmp_.toString();
    }
    return "{}";
	}
}
