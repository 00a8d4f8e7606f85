/*
 * Declares a writable ObjectMap with put, remove, bulk add and access to its first and last
 * entries.
 */
package prirono.collections;

public interface MutableIndex extends ObjectMap {
	public void addAll(ObjectMap map);
	public Object put(Object key, Object val);
	public Object remove(Object key);
	public EntryIterable getFirstEntry();
	public EntryIterable getLastEntry();
}
