/*
 * Maps objects to objects using separate chaining over an odd-length bucket array, with null keys
 * stored as a private placeholder. put, get, remove and containsKey mask the key, pick a bucket by
 * a sign-corrected modulo, and walk the chain comparing the cached hash, then identity, then
 * equals. Once count exceeds threshold, the table grows: threshold rises by half and the table
 * length is recomputed from it. A running XOR of key hashes and a modification counter change with
 * every insert and removal. The XOR is the map's hashCode and a fast mismatch check in equals, and
 * the counter is exposed through static accessors to other code in the package.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.ChannelHandler;
import prirono.EngineLog;
import prirono.io.CharBuilder;

public final class ObjectHashMap implements MutableIndex, ChannelHandler
{
	/**
	 * Entry count that put may not exceed without growing the table; the table length is derived
	 * from it by tableSizeFor.
	 */
	private int threshold;
	private final float loadFactor;

	/**
	 * Rises on insert, remove, clear and resize, but not when put only replaces the value of an
	 * existing key.
	 */
	private int modCount = 0;
	volatile int count = 0;
	/**
	 * XOR of the hashes of all stored keys, so it does not depend on insertion order. clear resets
	 * it to this same starting constant.
	 */
	volatile int hashXor = 0x101010;

	/** Maps null to this value to allow proper hashing. */
	private static final Object NULL_KEY = new NullPlaceholder();

  /**
   * Buckets of singly linked nodes; each new node is put at the head of its chain.
   */
  volatile HashMapNode[] table;

  /**
   * These static accessors give other code in the package the first node, the node after a given
   * one, bucket positions, null unmasking and the modification counter, without making the
   * instance methods wider in scope.
   */
  static final HashMapNode firstEntryOf(final ObjectHashMap map)
  {
    return map.firstEntry();
  }

  static final int getModCount(final ObjectHashMap map)
  {
    return map.modCount;
  }

  static final void setModCount(final ObjectHashMap map, final int modCount)
  {
    map.modCount = modCount;
  }

  static final Object unmaskNullOf(final ObjectHashMap map, final Object key_)
  {
    return map.unmaskNull(key_);
  }

  static final int indexOfKey(final ObjectHashMap map, final int hash)
  {
    return map.indexFor(hash);
  }

  static final HashMapNode findNextOf(final ObjectHashMap map, final HashMapNode entry)
  {
    return map.findNext(entry);
  }

  /**
   * Walks every chain and returns false after logging the first problem it finds: more nodes than
   * count, a null stored key, or a key whose hashCode no longer matches the hash cached at insert.
   * Returns true only when the node total equals count.
   */
  public boolean verifyIntegrity()
	{
		int seen = 0;
		boolean result = false;
		for(int i=0;i<this.table.length;i++)
		{
			HashMapNode row = this.table[i];
			while(row != null)
			{
				// A chain holding more nodes than count can only mean a cycle or a corrupt count,
				// so the walk stops here instead of looping forever.
				if(seen>this.count)
				{
					EngineLog.log("Detected loop in the linked list. "+"Seen "+seen+" elements, but map got "+this.count+"\n"+"In map entry "+i+" of "+this.table.length, 0x05, "HashMap");
					return result;
				}
				if(row.key==null)
				{
					EngineLog.log("Key is null in hashmap: "+row+" with old hashcode 0x"+Integer.toHexString(row.hash), 0x05, "HashMap");
					return result;
				}
				final int hash_ = row.key.hashCode();
				if(row.hash!=hash_)
				{
					EngineLog.log("Hashcode of key "+row.key+" in hashmap changed from "+"0x"+Integer.toHexString(row.hash)+" to 0x"+Integer.toHexString(hash_), 0x05, "HashMap");
					return result;
				}
				row = row.next;
				seen += 1;
			}
		}
		if(seen!=this.count)
		{
			EngineLog.log("Number of keys "+this.count+" but found "+seen, 0x05, "HashMap");
		}
		else
		{
			result = true;
		}
		return result;
	}

  /**
   * Nulls every bucket but keeps the table length. On an empty map it does nothing, so modCount
   * does not move.
   */
  public void clear()
	{
		if(this.count!=0)
		{
			for(int i=0;i<this.table.length;i++)
			{
				this.table[i] = null;
			}
			this.hashXor = 0x101010;
			this.modCount += 1;
			this.count = 0;
		}
	}

	/**
	 * Writes unmasked keys in bucket order starting at offset, so target needs count free slots
	 * from there. It returns count, not the end offset. A mismatch between nodes seen and count is
	 * reported through Assert.
	 */
	public int copyKeys(Object[] target, int offset)
	{
		final int start = offset;
		final int targetLength = this.table.length;
		for(int i=0;i<targetLength;i++)
		{
      HashMapNode row = this.table[i];
			while(row != null)
			{
				target[offset] = unmaskNull(row.key);
				row = row.next;
				offset += 1;
			}
		}
		if(this.count!=offset-start)
		{
			Assert.check(false, "Probably concurrent error in hashmap. " + "Size "+this.count+", but found "+offset);
		}
		return this.count;
	}

	public int copyValues(Object[] target, int offset)
	{
		final int start = offset;
		final int targetLength = this.table.length;
		for(int i=0;i<targetLength;i++)
		{
      HashMapNode row = this.table[i];
			while(row != null)
			{
				target[offset] = row.value;
				row = row.next;
				offset += 1;
			}
		}
		if(this.count!=offset-start)
		{
			Assert.check(false, "Probably concurrent error in hashmap. "+"Expected "+this.count+" was "+(offset-start));
		}
		return this.count;
	}

	/**
	 * Relinks the existing nodes into a new array using their cached hashes, so no key's hashCode
	 * is called again. Because each node is put at the head of its new chain, keys that share a
	 * bucket come out in reverse order. The threshold never drops below 4.
	 */
	private void resize(final int newCapacity_)
	{
		this.threshold = Math.max(4, newCapacity_);
		this.modCount += 1;
		final HashMapNode[] old = this.table;
		this.table = new HashMapNode[tableSizeFor(this.threshold, this.loadFactor)];
		for(int oldPos=0;oldPos<old.length;oldPos++)
		{
			HashMapNode currentItem = old[oldPos];
			while(currentItem != null)
			{
				HashMapNode entry = currentItem;
				currentItem = currentItem.next;
				// this.table has already been replaced, so indexFor gives the position for the new
				// length.
				final int targetPos = indexFor(entry.hash);
				entry.next = this.table[targetPos];
				this.table[targetPos] = entry;
			}
		}
	}

	/**
	 * Returns null both for a missing key and for a key mapped to null; containsKey tells these
	 * apart.
	 */
	@Override
  public Object get(Object key_)
	{
    Object result;
		key_ = maskNull(key_);
		final int hash = key_.hashCode();
		final int index = indexFor(hash);
		HashMapNode entry = this.table[index];
		for(;;)
		{
			if(entry==null)
			{
				result = null;
				break;
			}
			// The cheap int comparison comes first; identity is then tried before equals so that
			// keys which are the same object skip the call.
			if(hash==entry.hash && (key_==entry.key || key_.equals(entry.key)))
			{
				result = entry.value;
				break;
			}
			entry = entry.next;
		}
		return result;
	}

	@Override
  public boolean equals(Object o)
	{
		boolean result = false;
    // After a quick reject on differing hashXor or count, each node of this map is looked up in
    // the other map's own table through its indexFor, because the two tables can differ in length.
    // Values match if they are identical or equal; a null value matches only null.
    if(o!=null && o instanceof ObjectHashMap)
		{
      if(this==o)
			{
				result = true;
			}
			else
			{
        final ObjectHashMap o_ = (ObjectHashMap)o;
        if(this.hashXor==o_.hashXor && this.count==o_.count)
        {
          result = true;
          for(int i=0;i<this.table.length;i++)
          {
            HashMapNode tmp = this.table[i];
            while(tmp!=null)
            {
              final int hash_ = tmp.hash;
              final int targetIndex2 = o_.indexFor(hash_);
              boolean found = false;
              HashMapNode tmp2 = o_.table[targetIndex2];
              while(tmp2!=null)
              {
                if(hash_==tmp2.hash && (tmp.key==tmp2.key || tmp.key.equals(tmp2.key)))
                {
                  if(tmp.value==tmp2.value || (tmp.value!=null && tmp.value.equals(tmp2.value)))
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

	/**
	 * Example: capacity 13 with load factor 0.75 gives 13/0.75 = 17.33, which truncates to 17, and
	 * 17|1 = 17. The |1 always makes the length odd.
	 */
	private static final int tableSizeFor(final int capacity_, final float loadFactor)
	{
		return Math.max((int)(capacity_/loadFactor), capacity_)|1;
	}

	private int indexFor(final int hash_)
	{
		// Java's % keeps the sign of the hash. Example: -3 % 17 = -3, and adding 17 gives bucket
		// 14.
		int index = hash_%this.table.length;
		if(index<0)
		{
			index += this.table.length;
		}
		return index;
	}

  public ObjectHashMap(final int capacity_)
  {
    this(capacity_, 0.75f);
  }

  public ObjectHashMap(final int capacity_, final float loadFactor)
  {
    super();
    this.threshold = Math.max(capacity_, 1);
    this.loadFactor = loadFactor;
    this.table = new HashMapNode[tableSizeFor(this.threshold, loadFactor)];
  }

	/**
	 * Makes new nodes but shares the key and value objects with the other map. count and hashXor
	 * are copied rather than counted again, and chains are rebuilt through this table's own
	 * indexFor.
	 */
	public ObjectHashMap(final ObjectHashMap other)
	{
		this(other.count, other.loadFactor);
		this.hashXor = other.hashXor;
		this.count = other.count;
		final HashMapNode[] otherTable = other.table;
		for(int i=0;i<otherTable.length;i++)
		{
      HashMapNode tmp = otherTable[i];
			while(tmp != null)
			{
				final int targetIndex = indexFor(tmp.hash);
        this.table[targetIndex] = new HashMapNode(tmp.key, tmp.hash, tmp.value, this.table[targetIndex]);
				tmp = tmp.next;
			}
		}
	}

	public ObjectHashMap()
	{
		this(13, 0.75f);
	}

	/**
	 * Returns the shared empty map for 0 entries, a single-entry map for 1, and this map itself
	 * otherwise.
	 */
	public ObjectMap simplify()
	{
	  ObjectMap result = this;
    if(this.count==0)
    {
      result = ObjectMap.EMPTY;
    }
    else if(this.count==1)
    {
      final HashMapNode entry = firstEntry();
      result = new SingleEntryMap(unmaskNull(entry.key), entry.value);
    }
    return result;
	}

	public ObjectHashMap(final ObjectMap collection)
	{
		this(collection.entryIterator());
	}

  /**
   * Depends on currentValue returning the value for the key that nextKey just returned; the map is
   * sized by the iterator's total.
   */
  public ObjectHashMap(final EntryIterator iter)
  {
    this(iter.total());
    while(iter.hasNext())
    {
      put(iter.nextKey(), iter.currentValue());
    }
  }

	/**
	 * For a new key, the node is put at the head of its chain and hashXor, modCount and count are
	 * all updated; a null return then cannot be told apart from replacing a stored null. For an
	 * existing key, only the value is swapped and no structural counter changes.
	 */
	@Override
  public Object put(Object key_, final Object value_)
	{
    Object result;
		key_ = maskNull(key_);
		final int hash = key_.hashCode();
		final int index = indexFor(hash);
    HashMapNode entry = this.table[index];
		for(;;)
		{
			if(entry==null)
			{
        this.table[index] = new HashMapNode(key_, hash, value_, this.table[index]);
				this.hashXor ^= hash;
				this.modCount += 1;
				this.count += 1;
				// Example: with the default threshold 13, the 14th new key makes count 14 > 13, so
				// rehash runs and raises threshold to 19 and table length to 25.
				if(this.count>this.threshold)
				{
					rehash();
				}
				result = null;
				break;
			}
			if(hash==entry.hash && (key_==entry.key || key_.equals(entry.key)))
			{
				result = entry.value;
				entry.value = value_;
				break;
			}
			entry = entry.next;
		}
		return result;
	}

	@Override
	public Object remove(Object key_)
	{
    Object result;
		key_ = maskNull(key_);
		final int hash = key_.hashCode();
		final int index = indexFor(hash);
    HashMapNode entry = this.table[index];
    // prevEntry starts equal to the head, so a match found while the two are still equal means the
    // head itself is unlinked by moving the bucket slot forward.
    HashMapNode prevEntry = entry;
		for(;;)
		{
			if(entry==null)
			{
				result = null;
				break;
			}
			if(hash==entry.hash && (key_==entry.key || key_.equals(entry.key)))
			{
				if(prevEntry==entry)
				{
					this.table[index] = entry.next;
				}
				else
				{
					prevEntry.next = entry.next;
				}
				this.hashXor ^= entry.hash;
				this.modCount += 1;
				this.count -= 1;
				result = entry.value;
				break;
			}
			prevEntry = entry;
			entry = entry.next;
		}
		return result;
	}

	@Override
	public boolean containsKey(Object key_)
	{
		// An empty map answers false without hashing the key.
		boolean result = false;
		if(!isEmpty())
		{
			key_ = maskNull(key_);
			final int hash = key_.hashCode();
			final int index = indexFor(hash);
      HashMapNode entry = this.table[index];
			while(entry != null)
			{
				if(hash==entry.hash && (key_==entry.key || key_.equals(entry.key)))
				{
					result = true;
					break;
				}
				entry = entry.next;
			}
		}
		return result;
	}

	public void rehash()
	{
		// The threshold grows by half using integer division, e.g. 13*3/2 = 19.
		resize(this.threshold*3/2);
	}

	@Override
  public String toString()
	{
		final CharBuilder tmp_ = new CharBuilder(this.count*4*2+8);
		final int targetLength = this.table.length;
		if(this.count!=0)
		{
			tmp_.appendCharRaw('{');
			for(int i=0;i<targetLength;i++)
			{
        HashMapNode row = this.table[i];
				while(row != null)
				{
					tmp_ .appendObject(row.key)
						   .appendChar('=')
						   .appendObject(row.value)
						   .appendChar(',');
					row = row.next;
				}
			}
			tmp_.truncate(1);
			tmp_.appendCharRaw('}');
			return tmp_.toString();
		}
		return "{}";
	}

	@Override
  public int hashCode() 
	{
		return this.hashXor;
	}

	@Override
  public int size()
	{
		return this.count;
	}

	@Override
	public boolean isEmpty()
	{
		return size()==0;
	}

  /**
   * All of the iteration entry points below end up in getLastEntry.
   */
  @Override
  public EntryIterable getFirstEntry()
  {
    return getLastEntry();
  }

	@Override
  public EntryIterator entryIterator()
	{
		return getFirstEntry();
	}

  @Override
  public EntryIterator entryIterable()
  {
    return getLastEntry();
  }

  /**
   * Hands out the shared empty iterator when the map is empty, and otherwise a new HashMapIterator
   * over this map.
   */
  @Override
  public EntryIterable getLastEntry()
  {
    EntryIterable result = EntryIterable.EMPTY2;
    if(!isEmpty())
    {
      result = new HashMapIterator(this);
    }
    return result;
  }

	@Override
	public KeyIterator iterator()
	{
		return getLastEntry();
	}

  @Override
  public void addAll(final ObjectMap m_)
  {
    // Skipping this map itself avoids iterating over the same map that put is changing.
    if(m_!=null && !m_.isEmpty() && this!=m_)
    {
      // Makes room ahead of time for as many entries as the other map has beyond this map's count.
      ensureCapacity(Math.max(0, m_.size()-this.count));
      final EntryIterator itr = m_.entryIterator();
      while(itr.hasNext())
      {
        put(itr.nextKey(), itr.currentValue());
      }
    }
  }

  @Override
  public int fillArray(final Object[] target)
  {
    return copyKeys(target, 0);
  }

  public int copyValues(final Object[] target)
  {
    return copyValues(target, 0);
  }

	@Override
	public Object[] toArray()
	{
		final Object[] tmp = new Object[this.count];
		fillArray(tmp);
		return tmp;
	}

	public Object[] valuesArray()
	{
		final Object[] tmp = new Object[this.count];
		copyValues(tmp);
		return tmp;
	}

  /**
   * Does two lookups. When the key is absent it returns put's null; when present it returns the
   * current value and leaves it unchanged.
   */
  public Object putIfAbsent(final Object key_, final Object value_)
  {
    return !containsKey(key_)
      ? put(key_,value_)
      : get(key_);
  }

	/**
	 * The key of the first node in bucket order. It throws NoSuchElementException when the map is
	 * empty.
	 */
	@Override
  public Object first()
	{
    final HashMapNode entry = firstEntry();
		if(entry == null)
		{
			throw new NoSuchElementException();
		}
		return unmaskNull(entry.key);
	}

	public Object firstValue()
	{
    final HashMapNode entry = firstEntry();
		if(entry == null)
		{
			throw new NoSuchElementException();
		}
		return entry.value;
	}

  /**
   * Returns the next node in the same chain or, at the end of a chain, the head of the next
   * non-empty bucket. The current bucket is recomputed from the cached hash, so the result holds
   * only while the table has not been resized. Returns null after the last node or for a null
   * input.
   */
  private final HashMapNode findNext(final HashMapNode entry)
  {
    HashMapNode result;
    if(entry==null)
    {
      result = null;
    }
    else if(entry.next==null)
    {
      for(int i=indexFor(entry.hash)+1;i<this.table.length;i +=1)
      {
        if(this.table[i]!=null)
        {
          return this.table[i];
        }
      }
      result = null;
    }
    else
    {
      result = entry.next;
    }
    return result;
  }

  /**
   * Returns the head of the first non-empty bucket, or null when count is zero.
   */
  private final HashMapNode firstEntry()
  {
    if(this.count!=0)
    {
      for(int i=0;i<this.table.length;i+=1)
      {
        if(this.table[i]!=null)
        {
          return this.table[i];
        }
      }
      return null;
    }
    return null;
  }

	/**
	 * Grows by at least half so that repeated small requests do not each cause a resize. Example:
	 * count 10, threshold 13 and a request for 5 give 15 > 13, so resize(max(15, 19)) = 19.
	 */
	public void ensureCapacity(final int guaranteed_)
	{
		if(this.count+guaranteed_>this.threshold)
		{
			resize(Math.max(this.count+guaranteed_, this.threshold*3/2));
		}
	}

	/**
	 * Swaps null for the private placeholder so every stored key can be hashed; unmaskNull turns
	 * it back into null on the way out.
	 */
	private Object maskNull(final Object key_)
	{
		return (key_ == null) ? NULL_KEY : key_;
	}

  private Object unmaskNull(final Object maskedKey_)
	{
		return (maskedKey_ == NULL_KEY) ? null : maskedKey_;
	}
}
