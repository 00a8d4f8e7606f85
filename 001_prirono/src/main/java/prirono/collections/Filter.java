/*
 * Declares a filter that tests either a RunnableIterable item or any object for acceptance.
 */
package prirono.collections;

public interface Filter extends RunnableIterable {
	public boolean acceptsItem(RunnableIterable item);

	public boolean accepts(Object item);
}
