/*
 * Keeps a hash map from each key to a queue entry that holds the key and value, plus an
 * OrderedQueue of the same entries sorted by the supplied Ordering, so get is a hash lookup while
 * first, last and removeFirst reach the ends of the ordering. The value is read with peekHead and
 * the key with peekTail. Removed entries are cleared and kept in a pool of at most 16 for reuse by
 * later puts. Iteration, toArray and copyInto come from the hash map, so they do not follow the
 * ordering.
 */
package prirono.collections;

import prirono.io.ObjectQueue;
import prirono.io.ObjectQueueEntry;
import prirono.io.OrderedQueue;

public final class OrderedHashMap implements ObjectMap
{
    private final OrderedQueue order;
    private final ObjectHashMap entries;
    private final RingList entryPool;

    private ObjectQueue newEntry(Object key, Object value)
    {
        ObjectQueue entry;
        if (this.entryPool.isEmpty())
        {
            entry = new ObjectQueueEntry(value,key);
        }
        else
        {
            // A pooled entry was cleared by recycle; offerHead and replaceHead refill it with the
            // new key and value.
            entry = (ObjectQueue)this.entryPool.removeLast();
            entry.offerHead(key);
            entry.replaceHead(value);
        }
        return entry;
    }

    public Object put(Object key, Object value)
    {
        ObjectQueue o = (ObjectQueue)this.entries.get(key);
        Object rc;
        if (o != null)
        {
            // An existing key keeps its entry; replaceHead swaps the value and order.update is
            // told of the changed entry.
            rc = o.replaceHead(value);
            this.order.update(o);
        }
        else
        {
            o = newEntry(key,value);
            this.entries.put(key,o);
            this.order.add(o);
            rc = null;
        }
        return rc;
    }

    private void recycle(ObjectQueue o)
    {
        // Once 16 entries are pooled, further ones are dropped; pooled ones get null written over
        // key and value.
        if (this.entryPool.size() < 16)
        {
            this.entryPool.accepts(o);
            o.replaceHead(null);
            o.offerHead(null);
        }
    }

    @Override
    public Object first()
    {
        ObjectQueue o = this.order.peekFirst();
        return (o == null) ? null : o.peekTail();
    }

    @Override
    public int size()
    {
        return this.entries.size();
    }

    @Override
    public Object get(Object key)
    {
        ObjectQueue o = (ObjectQueue)this.entries.get(key);
        return (o == null) ? null : o.peekHead();
    }

    public OrderedHashMap(Ordering order)
    {
        this.order = new OrderedQueue(order);
        this.entries = new ObjectHashMap();
        this.entryPool = new RingList(16);
    }

    public Object removeFirst()
    {
        Object rc;
        if (this.order.isEmpty())
        {
            rc = null;
        }
        else
        {
            ObjectQueue o = this.order.removeFirst();
            // The key is read before recycle, which nulls the entry's contents, and is then used
            // to drop the hash map entry.
            rc = o.peekTail();
            recycle(o);
            this.entries.remove(rc);
        }
        return rc;
    }

    @Override
    public boolean containsKey(Object key)
    {
        return this.entries.containsKey(key);
    }

    @Override
    public boolean isEmpty()
    {
        return this.entries.isEmpty();
    }

    public Object remove(Object key)
    {
        ObjectQueue o = (ObjectQueue)this.entries.remove(key);
        if (o == null)
        {
            return null;
        }
        this.order.remove(o);
        // The value is likewise read before recycle clears the entry.
        Object v = o.peekHead();
        recycle(o);
        return v;
    }

    public Object last()
    {
        ObjectQueue o = this.order.peekTail();
        return (o == null) ? null : o.peekTail();
    }

    @Override
    public KeyIterator iterator()
    {
        return entryIterable();
    }

    @Override
    public Object[] toArray()
    {
        Object[] arr = new Object[size()];
        copyInto(arr,0);
        return arr;
    }

    @Override
    public EntryIterator entryIterator()
    {
        return this.entries.entryIterator();
    }

    @Override
    public int fillArray(Object[] os)
    {
        return copyInto(os,0);
    }

    @Override
    public EntryIterator entryIterable()
    {
        return this.entries.entryIterable();
    }

    public int copyInto(Object[] os, int i)
    {
        return this.entries.copyKeys(os,i);
    }
}
