/*
 * Minimal read access: fetch the value stored under a key.
 */
package prirono.collections;

public interface Lookup
{
    Object get(Object key);
}
