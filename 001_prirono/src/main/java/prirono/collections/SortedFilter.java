/*
 * Combines an indexed collection with a filter, adding items and exposing a Cursor index.
 */
package prirono.collections;

public interface SortedFilter extends IndexedCollection, Filter {
	public void add(Object item);
	
	public Cursor getIndex();
}
