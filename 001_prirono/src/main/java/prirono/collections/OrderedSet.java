/*
 * Marker type: a Filter that declares no members of its own.
 */
package prirono.collections;

public interface OrderedSet extends Filter
{
}
