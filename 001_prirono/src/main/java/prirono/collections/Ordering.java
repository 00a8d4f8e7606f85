/*
 * Declares a two-argument comparison over arbitrary objects returning an int.
 */
package prirono.collections;

public interface Ordering {
    int compare(Object aObject, Object bObject);
}
