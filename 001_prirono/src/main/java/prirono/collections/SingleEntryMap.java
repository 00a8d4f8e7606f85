/*
 * A map holding exactly one key-value pair. Lookups use the search key's equals, and a null search
 * key matches only a null key; get returns the value on a match and null otherwise. Each iteration
 * call builds a new SingleEntryIterator, so iterations share no state, and toArray builds a new
 * one-slot array each time.
 */
package prirono.collections;

public final class SingleEntryMap implements ObjectMap
{
    private final Object key;
    private Object value;

    @Override
    public EntryIterator entryIterator()
    {
        return entryIterable();
    }

    public SingleEntryMap(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "{" + key + "->" + value + "}";
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public Object get(Object searchKey)
    {
        return containsKey(searchKey) ? value : null;
    }

    @Override
    public EntryIterator entryIterable()
    {
        return new SingleEntryIterator(key,value);
    }

    @Override
    public int fillArray(Object[] os)
    {
        // Writes only os[0]; the caller's array needs at least one slot.
        os[0] = key;
        return 1;
    }

    @Override
    public KeyIterator iterator()
    {
        return entryIterable();
    }

    @Override
    public Object[] toArray()
    {
        return new Object[]{key};
    }

    @Override
    public int size()
    {
        return 1;
    }

    @Override
    public boolean containsKey(Object searchKey)
    {
        return (searchKey == null) ? key == null : searchKey.equals(key);
    }

    @Override
    public Object first()
    {
        return key;
    }
}
