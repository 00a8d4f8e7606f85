/*
 * Chain node for ObjectLongMap: a masked key, its cached hash, a mutable long value and the next
 * node in the bucket.
 */
package prirono.collections;

public final class ObjectLongEntry
{
	final Object key;
	final int hash;
	volatile long value;
	volatile ObjectLongEntry next;

	ObjectLongEntry(final Object key_, final int hash_, final long value_, final ObjectLongEntry next_)
	{
		super();
		this.key = key_;
		this.hash = hash_;
		this.value = value_;
		this.next = next_;
	}
}
