/*
 * Iterates one key-value pair: hasNext turns false after the first nextKey or nextValue, but later
 * calls keep returning the same key or value instead of throwing. total is fixed at 1 and
 * currentValue always gives the value.
 */
package prirono.collections;

public final class SingleEntryIterator implements EntryIterator
{
    private final Object key;
    private Object value;
    private boolean consumed;

    @Override
    public Object nextKey()
    {
        this.consumed = true;
        return this.key;
    }

    @Override
    public Object nextValue()
    {
        this.consumed = true;
        return this.value;
    }

    @Override
    public boolean hasNext()
    {
        return !this.consumed;
    }

    @Override
    public Object currentValue()
    {
        return this.value;
    }

    public SingleEntryIterator(Object key, Object value)
    {
        this.key = key;
        this.value = value;
        this.consumed = false;
    }

    @Override
    public int total()
    {
        return 1;
    }
}
