/*
 * A stateless iterator with nothing to yield, shared through INSTANCE: hasNext always answers
 * false and total zero, and every call that would return, read or remove an element throws a
 * RuntimeException rather than returning null.
 */
package prirono.collections;

public final class EmptyIterator implements EntryIterable, Cursor
{
    static final EmptyIterator INSTANCE = new EmptyIterator();

    @Override
    public Object nextKey()
    {
        throw new RuntimeException("nextKey call on empty iterator");  
    }

    @Override
    public int total()
    {
        return 0;
    }

    @Override
    public Object currentValue()
    {
        throw new RuntimeException("getValue call on empty iterator");  
    }

    @Override
    public Object takeCurrent()
    {
        throw new RuntimeException("remove call on empty iterator");
    }

    @Override
    public Object nextValue()
    {
        throw new RuntimeException("nextValue call on empty iterator");
    }

    @Override
    public boolean hasNext()
    {
        return false;
    }
}
