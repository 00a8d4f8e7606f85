package prirono.collections;

/** A collection to which objects can be added. */
public interface ObjectCollection extends RunnableIterable {
    boolean add(Object o);

    /**
     * An ObjectCollection is itself a RunnableIterable, so one collection can be added to another.
     */
    boolean addAll(RunnableIterable items);
}
