/*
 * Supplies the read-only answers of a collection with no elements, and builds the shared EMPTY_MAP
 * from its EmptyMap subclass. Size is zero, isEmpty is true, containsKey is false, toArray hands
 * back one shared empty array, and first throws NoSuchElementException because there is nothing to
 * return.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.io.ByteConstants;

public class EmptyMapBase implements RunnableIterable
{
    public static final ObjectMap EMPTY_MAP = new EmptyMap();

    /**
     * Package-private, so only classes in this package can extend it.
     */
    EmptyMapBase()
    {
    }

    public final EntryIterator entryIterable()
    {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public final Object first()
    {
        throw new NoSuchElementException();
    }

    @Override
    public final String toString()
    {
        return "[]";
    }

    @Override
    public final int fillArray(Object[] os)
    {
        return 0;
    }

    @Override
    public final int size()
    {
        return 0;
    }

    @Override
    public final boolean isEmpty()
    {
        return true;
    }

    @Override
    public KeyIterator iterator()
    {
        return entryIterable();
    }

    @Override
    public final Object[] toArray()
    {
        return ByteConstants.EMPTY_OBJECT_ARRAY;
    }

    @Override
    public final boolean containsKey(Object key)
    {
        return false;
    }
}
