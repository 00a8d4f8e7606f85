/*
 * Read-only collection contract covering iteration, first element, membership, size and copying
 * keys out.
 */
package prirono.collections;

public interface RunnableIterable
{
    KeyIterator iterator();

    Object first();

    Object[] toArray();

    boolean containsKey(Object o);

    int fillArray(Object[] os);

    boolean isEmpty();

    int size();
}
